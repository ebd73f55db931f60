/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: loads seed.json (data
 * the app can't create itself: users behind it, hobbies, hotels, app versions, official parties).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Reads backend/seed.json from the class path into the store. */
final class Seed {

    private Seed() {
    }

    static void load(CateServer s) {
        JsonObject seed;
        try (InputStream in = Seed.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("backend/seed.json is not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Store db = s.db;
        long now = Store.now();
        Map<String, Store.User> users = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            Store.User u = AccountApi.newUser(db, Json.str(o, "mobile", null), Json.str(o, "password", null));
            u.nickname = Json.str(o, "nickname", null);
            u.signature = Json.str(o, "signature", null);
            u.role = (int) Json.lng(o, "role", 0);
            u.usericon = picture(db, o.getAsJsonObject("photo"));
            users.put(Json.str(o, "key", ""), u);
        }
        for (JsonElement e : seed.getAsJsonArray("hobbies")) {
            JsonObject o = e.getAsJsonObject();
            Store.Hobby h = new Store.Hobby();
            h.id = Json.lng(o, "hobbyid", 0);
            h.parentId = Json.lng(o, "parentid", 0);
            h.name = Json.str(o, "hobby", "");
            db.hobbies.put(h.id, h);
        }
        Map<String, Store.Hotel> hotels = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("hotels")) {
            JsonObject o = e.getAsJsonObject();
            Store.Hotel h = new Store.Hotel();
            h.id = db.nextId();
            h.name = Json.str(o, "name", "");
            h.address = Json.str(o, "address", "");
            h.lng = Json.dbl(o, "lng", 0);
            h.lat = Json.dbl(o, "lat", 0);
            h.star = (int) Json.lng(o, "star", 0);
            h.intro = Json.str(o, "intro", "");
            Store.User finder = users.get(Json.str(o, "finder", ""));
            if (finder != null) {
                h.finderId = finder.id;
                h.nickname = finder.nickname;
                h.userphoto = finder.usericon;
                h.bingotime = now - (long) (Json.dbl(o, "foundDaysAgo", 0) * Store.DAY);
            } else {
                h.nickname = "";
                h.userphoto = "";
            }
            db.hotels.put(h.id, h);
            hotels.put(Json.str(o, "key", ""), h);
        }
        for (JsonElement e : seed.getAsJsonArray("versions")) {
            JsonObject o = e.getAsJsonObject();
            Store.AppVersion v = new Store.AppVersion();
            v.id = db.nextId();
            v.system = (int) Json.lng(o, "system", 0);
            v.vercode = (int) Json.lng(o, "vercode", 0);
            v.vername = Json.str(o, "vername", "");
            v.time = now - (long) (Json.dbl(o, "daysAgo", 0) * Store.DAY);
            String file = Json.str(o, "file", "cate.apk");
            db.files.put(file, new Store.StoredFile(("Cate " + v.vername + " package (stand-in)")
                    .getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive"));
            v.filepath = CateServer.FILE_HOST + "/file/" + file;
            v.remark1 = Json.str(o, "remark_1", "");
            v.remark2 = Json.str(o, "remark_2", "");
            db.versions.add(v);
        }
        for (JsonElement e : seed.getAsJsonArray("parties")) {
            JsonObject o = e.getAsJsonObject();
            Store.User organiser = users.get(Json.str(o, "organiser", ""));
            Store.Hotel hotel = hotels.get(Json.str(o, "hotel", ""));
            Store.Party p = new Store.Party();
            p.id = db.nextId();
            p.userId = organiser.id;
            p.official = o.has("official") && o.get("official").getAsBoolean();
            p.title = Json.str(o, "title", "");
            p.name = Json.str(o, "name", "");
            p.phone = Json.str(o, "phone", "");
            p.content = Json.str(o, "content", "");
            p.enroll = Json.str(o, "enroll", "");
            p.cost = Json.dbl(o, "cost", 0);
            p.maxnop = (int) Json.lng(o, "maxnop", Store.DEFAULT_MAXNOP);
            p.deadline = now + (long) (Json.dbl(o, "deadlineDays", 1) * Store.DAY);
            p.btime = now + (long) (Json.dbl(o, "btimeDays", 2) * Store.DAY);
            p.etime = p.btime + Store.PARTY_LENGTH;
            if (hotel != null) {
                p.hotelId = hotel.id;
                p.hotelname = hotel.name;
                p.place = hotel.address;
                p.lng = hotel.lng;
                p.lat = hotel.lat;
            }
            p.photo = picture(db, o.getAsJsonObject("photo"));
            p.created = now;
            db.parties.put(p.id, p);
            Store.Member m = new Store.Member();
            m.partyId = p.id;
            m.userId = organiser.id;
            m.role = 1;
            m.time = now;
            m.applytime = now;
            db.members.add(m);
        }
    }

    /** A plain picture of the given size and colour, kept as a PNG file; null when not asked for. */
    private static String picture(Store db, JsonObject spec) {
        if (spec == null) {
            return null;
        }
        int w = (int) Json.lng(spec, "width", 100);
        int h = (int) Json.lng(spec, "height", 100);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(Json.str(spec, "color", "#888888")).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return db.saveFile(out.toByteArray(), "image/png", "seed.png");
    }
}
