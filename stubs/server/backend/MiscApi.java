/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: hotels, credits,
 * feedback and the app version.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** 1000 1100 1103 1104 2023 2048 2050. */
final class MiscApi {

    private MiscApi() {
    }

    static void register(CateServer s) {
        Store db = s.db;
        s.on("1000", r -> {
            int current = r.integer("vercode", 0);
            Store.AppVersion latest = null;
            for (Store.AppVersion v : db.versions) {
                if (v.system == 0 && (latest == null || v.vercode > latest.vercode)) {
                    latest = v;
                }
            }
            if (latest == null || latest.vercode <= current) {
                throw new CateServer.Fail("You are using the latest version");
            }
            r.say("Version " + latest.vername + " is available");
            return Json.obj("idx", latest.id, "system", latest.system, "time", latest.time,
                    "vername", latest.vername, "vercode", latest.vercode, "filepath", latest.filepath,
                    "remark_1", latest.remark1, "remark_2", latest.remark2);
        });
        s.on("1100", r -> {
            List<Store.Hotel> list = new ArrayList<>(db.hotels.values());
            String[] center = r.str("center").split(",");
            if ("POST".equalsIgnoreCase(r.method) && center.length == 2) {
                try {
                    double lng = Double.parseDouble(center[0].trim());
                    double lat = Double.parseDouble(center[1].trim());
                    list.sort(Comparator.comparingDouble(h -> distance(h, lng, lat)));
                } catch (NumberFormatException e) {
                    throw new CateServer.Fail("Bad center");
                }
            }
            return hotels(list);
        });
        s.on("1103", r -> {
            Store.Hotel h = db.hotels.get(r.id("hotelid"));
            if (h == null) {
                throw new CateServer.Fail("This hotel does not exist");
            }
            List<Store.Hotel> one = new ArrayList<>();
            one.add(h);
            return hotels(one);
        });
        s.on("1104", r -> {
            String location = norm(r.str("location"));
            List<Store.Hotel> found = new ArrayList<>();
            List<Integer> scores = new ArrayList<>();
            for (Store.Hotel h : db.hotels.values()) {
                int score = match(location, norm(h.name) + "|" + norm(h.address));
                if (score >= Math.min(2, location.length()) && score > 0) {
                    int i = 0;
                    while (i < scores.size() && scores.get(i) >= score) {
                        i++;
                    }
                    found.add(i, h);
                    scores.add(i, score);
                }
            }
            if (found.isEmpty()) {
                throw new CateServer.Fail(CateServer.NO_MORE_DATA, "No hotel found");
            }
            return hotels(found);
        });
        s.on("2023", r -> {
            String content = r.str("content");
            if (content.isEmpty()) {
                throw new CateServer.Fail("Please write your feedback");
            }
            Store.Feedback f = new Store.Feedback();
            f.userId = r.myId();
            f.type = r.str("feedbacktype");
            f.content = content;
            f.time = Store.now();
            db.feedback.add(f);
            r.say("Thank you for your feedback");
            return new JsonObject();
        });
        s.on("2048", r -> {
            Store.User u = db.user(r.id("userid"));
            List<Store.Credit> list = creditsOf(db, u.id);
            double level = 0;
            for (Store.Credit c : list) {
                level += c.num;
            }
            level = list.isEmpty() ? 0 : Math.round(level * 10 / list.size()) / 10.0;
            return Json.obj("usericon", u.usericon, "nickname", Store.text(u.nickname), "creditlevel", level,
                    "creditsum", db.creditSum(u.id),
                    "usercreditinfolist", Json.arr(list.subList(0, Math.min(CateServer.PAGE_SIZE, list.size())),
                            MiscApi::credit));
        });
        s.on("2050", r -> {
            Store.User u = db.user(r.id("userid"));
            return CateServer.page(r, creditsOf(db, u.id), "usercreditinfolist", MiscApi::credit);
        });
    }

    private static JsonObject hotels(List<Store.Hotel> list) {
        return Json.obj("hotellist", Json.arr(list, h -> Json.obj("idx", h.id, "name", h.name,
                "address", h.address, "lng", h.lng, "lat", h.lat, "star", h.star, "intro", h.intro,
                "userphoto", Store.text(h.userphoto), "nickname", Store.text(h.nickname), "bingotime", h.bingotime)));
    }

    /** Hotels without coordinates sort last. */
    private static double distance(Store.Hotel h, double lng, double lat) {
        if (h.lng == 0 && h.lat == 0) {
            return Double.MAX_VALUE;
        }
        double dx = (h.lng - lng) * Math.cos(Math.toRadians(lat));
        double dy = h.lat - lat;
        return dx * dx + dy * dy;
    }

    private static String norm(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    /** Length of the longest end of the query (region + typed text) found in the hotel's text. */
    private static int match(String query, String hotel) {
        for (int len = query.length(); len > 0; len--) {
            if (hotel.contains(query.substring(query.length() - len))) {
                return len;
            }
        }
        return 0;
    }

    /** Credit entries of a user, newest first. */
    private static List<Store.Credit> creditsOf(Store db, long userId) {
        List<Store.Credit> list = new ArrayList<>();
        for (Store.Credit c : db.credits.values()) {
            if (c.userId == userId) {
                list.add(0, c);
            }
        }
        return list;
    }

    private static JsonObject credit(Store.Credit c) {
        return Json.obj("idx", c.id, "userid", c.fromUserId, "title", c.title, "num", c.num, "date", c.date);
    }
}
