/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: accounts, SMS sessions,
 * profile, role, hobbies and work entries.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** 2000 2001 2002 2003 2009 2010 2014 2020 2025 2026 2028 2049 / 2030 2053 2054 / 2031 2036 2037 2038. */
final class AccountApi {

    /** Profile fields 2003 may change. */
    private static final Set<String> PROFILE_KEYS = new LinkedHashSet<>(Arrays.asList("nickname", "username",
            "sex", "birthday", "constellation", "address", "educationlevel", "email", "wechat", "qq",
            "signature", "verylong", "wish", "eat"));

    private AccountApi() {
    }

    static void register(CateServer s) {
        Store db = s.db;
        s.on("2014", r -> {
            String mobile = mobile(r);
            if (db.userByMobile(mobile) != null) {
                throw new CateServer.Fail("This phone number is already registered");
            }
            r.say("This phone number can be registered");
            return new JsonObject();
        });
        s.on("2009", r -> {
            String mobile = mobile(r);
            db.smsCodes.put(mobile, s.sendSms(mobile));
            r.session.smsPhone = mobile;
            r.say("The verification code has been sent to " + mobile);
            return new JsonObject();
        });
        s.on("2010", r -> verify(db, r));
        s.on("2001", r -> {
            String phone = r.session.verifiedPhone;
            if (phone == null) {
                throw new CateServer.Fail("Please verify your phone number first");
            }
            String password = r.str("password");
            if (password.isEmpty()) {
                throw new CateServer.Fail("Please enter a password");
            }
            if (db.userByMobile(phone) != null) {
                throw new CateServer.Fail("This phone number is already registered");
            }
            Store.User u = newUser(db, phone, password);
            r.session.verifiedPhone = null;
            r.say("Registered");
            return loggedIn(db, u);
        });
        s.on("2025", r -> {
            String phone = r.session.verifiedPhone;
            if (phone == null) {
                throw new CateServer.Fail("Please verify your phone number first");
            }
            Store.User u = db.userByMobile(phone);
            if (u == null) {
                throw new CateServer.Fail("This phone number is not registered");
            }
            String password = r.str("password");
            if (password.isEmpty()) {
                throw new CateServer.Fail("Please enter a password");
            }
            u.password = password;
            r.session.verifiedPhone = null;
            r.say("Your password has been reset");
            return new JsonObject();
        });
        s.on("2000", r -> {
            Store.User u = db.userByLoginName(r.str("username"));
            if (u == null || !r.str("password").equals(u.password)) {
                throw new CateServer.Fail("Wrong user name or password");
            }
            r.say("Logged in");
            return loggedIn(db, u);
        });
        s.on("2020", r -> {
            String openid = r.str("openid");
            if (openid.isEmpty()) {
                throw new CateServer.Fail("Missing openid");
            }
            String key = r.str("platform") + ":" + openid;
            Long id = db.identities.get(key);
            Store.User u;
            if (id == null) {
                u = newUser(db, null, null);
                u.nickname = nonEmpty(r.str("nickname"));
                u.sex = nonEmpty(r.str("sex"));
                u.usericon = nonEmpty(r.str("usericon"));
                db.identities.put(key, u.id);
            } else {
                u = db.user(id);
            }
            r.say("Logged in");
            return loggedIn(db, u);
        });
        s.on("2026", r -> {
            db.tokens.remove(r.str("usertoken"));
            r.say("Logged out");
            return new JsonObject();
        });
        s.on("2049", r -> {
            Store.User me = r.me();
            if (!r.str("oldpassword").equals(Store.text(me.password))) {
                throw new CateServer.Fail("The old password is wrong");
            }
            if (r.str("password").isEmpty()) {
                throw new CateServer.Fail("Please enter a password");
            }
            me.password = r.str("password");
            r.say("Your password has been changed");
            return new JsonObject();
        });
        s.on("2028", r -> {
            Store.User me = r.me();
            int role = r.integer("role", 0);
            if (role < 1 || role >= Store.ROLES.length) {
                throw new CateServer.Fail("Unknown role");
            }
            if (me.role != 0) {
                throw new CateServer.Fail("Your role has already been chosen");
            }
            me.role = role;
            r.say("Your role is " + Store.ROLES[role]);
            return db.userInfo(me, true);
        });
        s.on("2002", r -> db.userInfo(r.me(), true));
        s.on("2003", r -> updateProfile(db, r));

        s.on("2030", r -> {
            Store.User me = r.me();
            List<Store.Hobby> mine = new ArrayList<>();
            for (long id : me.hobbies) {
                Store.Hobby h = db.hobbies.get(id);
                if (h != null) {
                    mine.add(h);
                }
            }
            return Json.obj("hobbyitem", Json.arr(mine, h -> hobby(h, me.id, true)));
        });
        s.on("2053", r -> {
            Store.User me = r.me();
            return Json.obj("hobbyitem", Json.arr(db.hobbies.values(),
                    h -> hobby(h, me.id, me.hobbies.contains(h.id))));
        });
        s.on("2054", r -> {
            Store.User me = r.me();
            Set<Long> chosen = new LinkedHashSet<>();
            for (String part : r.str("hobbyString").split(",")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                try {
                    long id = Long.parseLong(part.trim());
                    if (db.hobbies.containsKey(id)) {
                        chosen.add(id);
                    }
                } catch (NumberFormatException e) {
                    throw new CateServer.Fail("Unknown hobby " + part);
                }
            }
            me.hobbies.clear();
            me.hobbies.addAll(chosen);
            r.say("Saved");
            return new JsonObject();
        });

        s.on("2031", r -> {
            Store.User me = r.me();
            List<Store.Work> mine = new ArrayList<>();
            for (Store.Work w : db.works.values()) {
                if (w.userId == me.id) {
                    mine.add(w);
                }
            }
            return Json.obj("workinfoitem", Json.arr(mine, AccountApi::work));
        });
        s.on("2036", r -> {
            Store.User me = r.me();
            Store.Work w = new Store.Work();
            w.id = db.nextId();
            w.userId = me.id;
            fillWork(w, r);
            db.works.put(w.id, w);
            r.say("Saved");
            return work(w);
        });
        s.on("2038", r -> {
            Store.Work w = myWork(db, r);
            fillWork(w, r);
            r.say("Saved");
            return work(w);
        });
        s.on("2037", r -> {
            Store.Work w = myWork(db, r);
            db.works.remove(w.id);
            r.say("Deleted");
            return new JsonObject();
        });
    }

    static Store.User newUser(Store db, String mobile, String password) {
        Store.User u = new Store.User();
        u.id = db.nextId();
        u.mobile = mobile;
        u.password = password;
        db.users.put(u.id, u);
        return u;
    }

    private static JsonObject loggedIn(Store db, Store.User u) {
        JsonObject o = db.userInfo(u, true);
        o.addProperty("usertoken", db.token(u.id));
        return o;
    }

    private static String mobile(Req r) {
        String mobile = r.str("mobile");
        if (!mobile.matches("\\+?\\d{5,15}")) {
            throw new CateServer.Fail("Please enter a valid mobile number");
        }
        return mobile;
    }

    private static String nonEmpty(String s) {
        return s.isEmpty() ? null : s;
    }

    /** 2010: checks the SMS code; the session keeps the phone, and a logged-in caller gets it bound. */
    private static JsonObject verify(Store db, Req r) {
        String mobile = mobile(r);
        String code = db.smsCodes.get(mobile);
        if (code == null || !code.equals(r.str("code"))) {
            throw new CateServer.Fail("Wrong verification code");
        }
        if (r.user != null) {
            Store.User other = db.userByMobile(mobile);
            if (other != null && other.id != r.user.id) {
                throw new CateServer.Fail("This phone number is bound to another account");
            }
            r.user.mobile = mobile;
        }
        db.smsCodes.remove(mobile);
        r.session.verifiedPhone = mobile;
        r.say("Your phone number has been verified");
        return new JsonObject();
    }

    /** 2003: the fields sent, or the avatar when a file comes. */
    private static JsonObject updateProfile(Store db, Req r) {
        Store.User me = r.me();
        Req.Upload file = r.file("file");
        if (file != null) {
            me.usericon = db.saveFile(file.bytes, file.contentType, file.filename);
        }
        for (String key : PROFILE_KEYS) {
            if (!r.has(key)) {
                continue;
            }
            String v = r.str(key);
            switch (key) {
                case "nickname":
                    if (v.isEmpty()) {
                        throw new CateServer.Fail("The nickname can't be empty");
                    }
                    me.nickname = v;
                    break;
                case "username":
                    if (!Store.empty(me.username)) {
                        throw new CateServer.Fail("The user name can be set only once");
                    }
                    if (v.isEmpty() || db.userByLoginName(v) != null) {
                        throw new CateServer.Fail("This user name is taken");
                    }
                    me.username = v;
                    break;
                case "birthday":
                    try {
                        me.birthday = Long.parseLong(v);
                    } catch (NumberFormatException e) {
                        throw new CateServer.Fail("Bad birthday");
                    }
                    break;
                case "sex": me.sex = v; break;
                case "constellation": me.constellation = v; break;
                case "address": me.address = v; break;
                case "educationlevel": me.educationlevel = v; break;
                case "email": me.email = v; break;
                case "wechat": me.wechat = v; break;
                case "qq": me.qq = v; break;
                case "signature": me.signature = v; break;
                case "verylong": me.verylong = v; break;
                case "wish": me.wish = v; break;
                case "eat": me.eat = v; break;
                default: break;
            }
        }
        r.say("Saved");
        return db.userInfo(me, true);
    }

    private static JsonObject hobby(Store.Hobby h, long userId, boolean chosen) {
        return Json.obj("idx", h.id, "userid", userId, "hobbyid", h.id, "parentid", h.parentId,
                "hobby", h.name, "ischoose", chosen);
    }

    private static Store.Work myWork(Store db, Req r) {
        Store.User me = r.me();
        Store.Work w = db.works.get(r.id("workid"));
        if (w == null || w.userId != me.id) {
            throw new CateServer.Fail("This work entry does not exist");
        }
        return w;
    }

    private static void fillWork(Store.Work w, Req r) {
        if (r.str("company").isEmpty()) {
            throw new CateServer.Fail("Please enter the company");
        }
        w.company = r.str("company");
        w.workaddress = r.str("workaddress");
        w.worker = r.str("worker");
        w.worktime = r.str("worktime");
    }

    private static JsonObject work(Store.Work w) {
        return Json.obj("idx", w.id, "company", w.company, "worktime", w.worktime,
                "workaddress", w.workaddress, "worker", w.worker);
    }
}
