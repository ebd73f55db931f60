/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: JSON building helpers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.function.Function;

/** Small helpers that build Gson trees from Java values. */
final class Json {

    private Json() {
    }

    /** An object from name, value, name, value... */
    static JsonObject obj(Object... nameValue) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < nameValue.length; i += 2) {
            o.add((String) nameValue[i], value(nameValue[i + 1]));
        }
        return o;
    }

    static JsonElement value(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object item : (Collection<?>) v) {
                a.add(value(item));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static <T> JsonArray arr(Collection<T> items, Function<T, JsonElement> fn) {
        JsonArray a = new JsonArray();
        for (T item : items) {
            a.add(fn.apply(item));
        }
        return a;
    }

    static String str(JsonObject o, String name, String def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static long lng(JsonObject o, String name, long def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    static double dbl(JsonObject o, String name, double def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsDouble();
    }
}
