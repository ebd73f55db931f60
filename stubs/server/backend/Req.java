/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: one parsed request
 * (query, url-encoded and multipart parameters merged; uploaded files; session; caller).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A request as the endpoints see it. */
final class Req {

    /** One uploaded file part. */
    static final class Upload {
        final String name;
        final String filename;
        final String contentType;
        final byte[] bytes;

        Upload(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String code;
    final String method;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();
    /** The caller's session (cookie); never null. */
    Store.Session session;
    /** The caller, from usertoken; null when not logged in. */
    Store.User user;
    /** Message of an OK answer. */
    String okMsg = "OK";

    Req(String code, HttpExchange ex) throws IOException {
        this.code = code;
        this.method = ex.getRequestMethod();
        parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, boundary(type));
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    /** Sets the message of the OK answer. */
    void say(String msg) {
        okMsg = msg;
    }

    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    long lng(String name, long def) {
        try {
            return Long.parseLong(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int integer(String name, int def) {
        return (int) lng(name, def);
    }

    double dbl(String name, double def) {
        try {
            return Double.parseDouble(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The page asked for (pagecount), 1 when absent. */
    int page() {
        return Math.max(1, integer("pagecount", 1));
    }

    /** The required id parameter; a missing or bad one fails. */
    long id(String name) {
        long v = lng(name, -1);
        if (v <= 0) {
            throw new CateServer.Fail("Missing " + name);
        }
        return v;
    }

    /** The caller, who must be logged in. */
    Store.User me() {
        if (user == null) {
            throw new CateServer.Fail(CateServer.NOT_LOGGED_IN, "Please log in first");
        }
        return user;
    }

    Long myId() {
        return user == null ? null : user.id;
    }

    Upload file(String name) {
        for (Upload u : files) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return files.isEmpty() ? null : files.get(0);
    }

    // ---------------- parsing ----------------

    private void parseQuery(String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    /** Splits the body at each "--boundary" line; each part has headers, a blank line, content. */
    private void parseMultipart(byte[] body, String boundary) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            parsePart(body, start, end);
            pos = next;
        }
    }

    private void parsePart(byte[] body, int start, int end) {
        byte[] sep = {'\r', '\n', '\r', '\n'};
        int headerEnd = indexOf(body, sep, start);
        int contentStart;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, new byte[]{'\n', '\n'}, start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
            contentStart = headerEnd + 2;
        } else {
            contentStart = headerEnd + 4;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String contentType = null;
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        byte[] content = new byte[Math.max(0, end - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        if (filename != null) {
            files.add(new Upload(name, filename, contentType, content));
        } else {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
