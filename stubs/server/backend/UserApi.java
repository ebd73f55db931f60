/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: follows and other
 * users (user center, fans and followed lists, party-invite candidates).
 */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 2042 2043 2044 2045 2046 2047 2060. */
final class UserApi {

    private UserApi() {
    }

    static void register(CateServer s) {
        Store db = s.db;
        s.on("2043", r -> {
            long userId = r.id("userid");
            db.user(userId);
            List<Long> ids = new ArrayList<>(db.followeesOf(userId));
            Map<Long, Long> times = db.following.get(userId);
            ids.sort((a, b) -> Long.compare(times.get(b), times.get(a)));
            return CateServer.page(r, ids, "userfansinfo", id -> fan(db, id, r.myId()));
        });
        s.on("2042", r -> {
            long userId = r.id("userid");
            db.user(userId);
            return CateServer.page(r, db.fansOf(userId), "userfansinfo", id -> fan(db, id, r.myId()));
        });
        s.on("2044", r -> follow(db, r, true));
        s.on("2045", r -> follow(db, r, false));
        s.on("2047", r -> {
            Store.User u = db.user(r.id("userid"));
            Long me = r.myId();
            return Json.obj("idx", u.id, "usericon", u.usericon, "nickname", Store.text(u.nickname),
                    "signature", u.signature, "attentionnum", db.followeesOf(u.id).size(),
                    "fansnum", db.fansOf(u.id).size(), "isattention", me != null && db.follows(me, u.id));
        });
        s.on("2046", r -> {
            Store.User u = db.user(r.id("userid"));
            List<JsonObject> rows = new ArrayList<>();
            row(rows, "Nickname", "nickname", u.nickname, 2);
            row(rows, "Role", "character", u.role > 0 ? Store.ROLES[u.role] : null, 6);
            row(rows, "Sex", "sex", u.sex, 6);
            row(rows, "Birthday", "birthday",
                    u.birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.birthday)), 4);
            row(rows, "Constellation", "constellation", u.constellation, 2);
            row(rows, "Address", "address", u.address, 7);
            row(rows, "Education", "educationlevel", u.educationlevel, 6);
            row(rows, "Signature", "signature", u.signature, 2);
            row(rows, "Eating", "eat", u.eat, 2);
            row(rows, "Good at", "verylong", u.verylong, 2);
            row(rows, "Wish", "wish", u.wish, 2);
            List<String> hobbies = new ArrayList<>();
            for (long id : u.hobbies) {
                Store.Hobby h = db.hobbies.get(id);
                if (h != null) {
                    hobbies.add(h.name);
                }
            }
            row(rows, "Hobbies", "hobby", String.join(", ", hobbies), 5);
            for (Store.Work w : db.works.values()) {
                if (w.userId == u.id) {
                    row(rows, "Work", "work", w.company + (Store.empty(w.worker) ? "" : " · " + w.worker), 2);
                }
            }
            row(rows, "Credit", "credit", String.valueOf(db.creditSum(u.id)), 1);
            return Json.obj("itemInfo", Json.value(rows));
        });
        s.on("2060", r -> {
            Store.User me = r.me();
            boolean sameHobby = r.integer("samehobby", 0) == 1;
            boolean sameRole = r.integer("samerole", 0) == 1;
            boolean followed = r.integer("followed", 0) == 1;
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : db.users.values()) {
                if (u.id == me.id) {
                    continue;
                }
                if (sameHobby && u.hobbies.stream().noneMatch(me.hobbies::contains)) {
                    continue;
                }
                if (sameRole && (me.role == 0 || u.role != me.role)) {
                    continue;
                }
                if (followed && !db.follows(me.id, u.id)) {
                    continue;
                }
                found.add(u);
            }
            return CateServer.page(r, found, "userlist", u -> db.userInfo(u, false));
        });
    }

    private static JsonObject fan(Store db, long userId, Long viewer) {
        Store.User u = db.users.get(userId);
        return Json.obj("idx", userId, "userid", userId, "nickname", Store.text(u.nickname),
                "signature", u.signature, "usericon", u.usericon, "isMutual", db.mutual(viewer, userId));
    }

    /** 2044/2045 always carry {isMutual}, also when they fail. */
    private static JsonObject follow(Store db, Req r, boolean on) {
        long other = r.lng("userid", -1);
        Long me = r.myId();
        if (me == null) {
            throw new CateServer.Fail(CateServer.NOT_LOGGED_IN, "Please log in first", Json.obj("isMutual", 0));
        }
        if (!db.users.containsKey(other)) {
            throw new CateServer.Fail(CateServer.FAILED, "User not found", Json.obj("isMutual", 0));
        }
        if (other == me) {
            throw new CateServer.Fail(CateServer.FAILED, "You can't follow yourself", Json.obj("isMutual", 4));
        }
        Map<Long, Long> mine = db.following.computeIfAbsent(me, k -> new java.util.HashMap<>());
        if (on) {
            mine.putIfAbsent(other, Store.now());
            r.say("Followed");
        } else {
            mine.remove(other);
            r.say("Unfollowed");
        }
        return Json.obj("isMutual", db.mutual(me, other));
    }

    private static void row(List<JsonObject> rows, String label, String name, String value, int inputType) {
        if (!Store.empty(value)) {
            rows.add(Json.obj("label", label, "name", name, "value", value, "isedit", 0, "ismult", 0,
                    "inputtype", inputType));
        }
    }
}
