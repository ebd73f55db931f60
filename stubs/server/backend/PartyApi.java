/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: parties, their crew,
 * applications, invitations, assessments and the orders of official (paid) parties.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 3000 3001 3002 3003 3010 3011 3012 3014 3015 3018 3019 3020 3021 3022 3023 3024 3025 2022 /
 * orders 3026 3028.
 */
final class PartyApi {

    private PartyApi() {
    }

    static void register(CateServer s) {
        Store db = s.db;
        s.on("3010", r -> create(db, r));
        s.on("3024", r -> {
            Store.Party p = db.party(r.id("catepartyid"));
            JsonObject info = db.partyInfo(p, r.myId());
            // the assessments, read by the page assets/cate_party_assess (base URL + 3024 with the party id)
            List<Store.Assessment> assessed = new ArrayList<>();
            for (Store.Assessment a : db.assessments.values()) {
                if (a.partyId == p.id) {
                    assessed.add(0, a);
                }
            }
            info.add("assesslist", Json.arr(assessed, a -> Json.obj("idx", a.id, "userid", a.userId,
                    "username", db.nick(a.userId), "userphoto", db.icon(a.userId), "time", a.time,
                    "level", a.level, "produce", a.produce, "envi", a.envi, "serve", a.serve, "cost", a.cost,
                    "content", a.content, "photos", Json.value(a.photos))));
            return info;
        });
        s.on("3000", r -> {
            int states = r.integer("states", 0);
            List<Store.Party> list = listed(db, states);
            return CateServer.page(r, list, "catepartylist", p -> db.partyLittle(p, 0));
        });
        s.on("3001", r -> {
            List<Store.Party> list = listed(db, r.integer("states", 0));
            list.sort(Comparator.comparing((Store.Party p) -> !p.official)
                    .thenComparing(p -> -db.marks(db.favours, Store.TYPE_PARTY, p.id).size()));
            List<JsonObject> head = new ArrayList<>();
            for (Store.Party p : list) {
                if (head.size() < 6 && !Store.empty(p.photo)) {
                    head.add(db.partyLittle(p, head.size() + 1));
                }
            }
            if (head.isEmpty()) {
                throw new CateServer.Fail(CateServer.NO_MORE_DATA, "Nothing here yet");
            }
            return Json.obj("catepartylist", Json.value(head), "pagecount", 1, "totalcount", head.size());
        });
        s.on("3022", r -> {
            long me = r.me().id;
            int relation = r.integer("relation", 0);
            boolean collected = r.integer("collected", 0) == 1;
            List<Store.Party> list = new ArrayList<>();
            if (collected) {
                for (Store.Mark m : db.collects) {
                    if (m.type == Store.TYPE_PARTY && m.userId == me && db.parties.containsKey(m.tagId)) {
                        list.add(0, db.parties.get(m.tagId));
                    }
                }
            } else {
                for (Store.Party p : db.parties.values()) {
                    boolean mine = p.userId == me;
                    boolean joined = !mine && (db.member(p.id, me) != null || db.pending(p.id, me) != null);
                    if ((relation == 1 && mine) || (relation == 2 && joined)) {
                        list.add(0, p);
                    }
                }
            }
            return CateServer.page(r, list, "catepartylist", p -> db.partyLittle(p, 0));
        });
        s.on("3018", r -> {
            long userId = r.id("userid");
            db.user(userId);
            List<Store.Party> list = new ArrayList<>();
            for (Store.Party p : db.parties.values()) {
                if (p.userId == userId && !p.rejected) {
                    list.add(0, p);
                }
            }
            return CateServer.page(r, list, "catepartylist", p -> db.partyLittle(p, 0));
        });

        s.on("3002", r -> {
            Store.Party p = db.party(r.id("catepartyid"));
            return Json.obj("catepartycrewlist", Json.arr(db.crew(p.id), m -> {
                Store.User u = db.users.get(m.userId);
                return Json.obj("idx", m.userId, "catepartyid", p.id, "userid", m.userId,
                        "username", Store.text(u.nickname), "userphoto", u.usericon, "time", m.time,
                        "userrole", m.role, "applytime", m.applytime);
            }));
        });
        s.on("3003", r -> {
            Store.Party p = organised(db, r);
            List<Store.Apply> list = new ArrayList<>();
            for (Store.Apply a : db.applies.values()) {
                if (a.partyId == p.id && a.state == Store.Apply.PENDING) {
                    list.add(a);
                }
            }
            return CateServer.page(r, list, "catepartyapplylist", a -> {
                Store.User u = db.users.get(a.userId);
                return Json.obj("idx", a.id, "catepartyid", a.partyId, "userid", a.userId,
                        "username", Store.text(u.nickname), "userphoto", u.usericon, "time", a.time,
                        "character", u.role > 0 ? Store.ROLES[u.role] : "", "eatQ", Store.text(u.eat),
                        "credit", String.valueOf(db.creditSum(u.id)));
            });
        });
        s.on("3011", r -> apply(db, r));
        s.on("3021", r -> {
            Store.User me = r.me();
            Store.Party p = db.party(r.id("catepartyid"));
            Store.Apply a = db.pending(p.id, me.id);
            if (a == null) {
                throw new CateServer.Fail("You have no application to this party");
            }
            a.state = Store.Apply.CANCELLED;
            r.say("Your application has been withdrawn");
            return new JsonObject();
        });
        s.on("3012", r -> decide(db, r, true));
        s.on("3023", r -> decide(db, r, false));
        s.on("2022", r -> {
            Store.Party p = organised(db, r);
            Store.User u = db.user(r.id("userid"));
            if (db.status(p) != 1) {
                throw new CateServer.Fail("This party is not recruiting");
            }
            if (db.member(p.id, u.id) != null) {
                throw new CateServer.Fail(Store.text(u.nickname) + " is already in the party");
            }
            for (Store.Invite i : db.invites) {
                if (i.partyId == p.id && i.userId == u.id) {
                    throw new CateServer.Fail(Store.text(u.nickname) + " has already been invited");
                }
            }
            Store.Invite i = new Store.Invite();
            i.partyId = p.id;
            i.userId = u.id;
            i.inviterId = p.userId;
            i.time = Store.now();
            db.invites.add(i);
            Store.Apply a = db.pending(p.id, u.id);
            if (a != null) {
                join(db, p, a);
            }
            r.say("Invitation sent");
            return new JsonObject();
        });
        s.on("3020", r -> {
            Store.User me = r.me();
            Store.Party p = db.party(r.id("catepartyid"));
            Store.Member m = db.member(p.id, me.id);
            if (m == null || m.role == 1) {
                throw new CateServer.Fail("You are not a member of this party");
            }
            db.members.remove(m);
            for (Store.Apply a : db.applies.values()) {
                if (a.partyId == p.id && a.userId == me.id && a.state == Store.Apply.PASSED) {
                    a.state = Store.Apply.QUIT;
                    a.reason = r.str("reason");
                }
            }
            db.settleOrders(p.id, me.id);
            r.say("You have left the party");
            return new JsonObject();
        });
        s.on("3019", r -> {
            Store.Party p = organised(db, r);
            int status = db.status(p);
            if (status != 0 && status != 1 && status != 7) {
                throw new CateServer.Fail("This party can't be cancelled now");
            }
            p.cancelState = db.crew(p.id).size() > 1 ? 8 : 6;
            p.reason = r.str("reason");
            for (Store.Apply a : db.applies.values()) {
                if (a.partyId == p.id && a.state == Store.Apply.PENDING) {
                    a.state = Store.Apply.REJECTED;
                }
            }
            db.settleOrders(p.id, null);
            r.say("The party has been cancelled");
            return new JsonObject();
        });
        s.on("3025", r -> {
            Store.Party p = organised(db, r);
            if (db.status(p) != 7) {
                throw new CateServer.Fail("Only a delayed party can be put off");
            }
            long shift = Store.now() + Store.DAY - p.deadline;
            p.deadline += shift;
            p.btime += shift;
            p.etime += shift;
            r.say("The party has been put off; enrolment is open again");
            return db.partyInfo(p, r.myId());
        });
        s.on("3015", r -> {
            Store.User me = r.me();
            Store.Party p = db.party(r.id("catepartyid"));
            if (db.member(p.id, me.id) == null) {
                throw new CateServer.Fail("Only the crew can assess this party");
            }
            List<String> urls = db.pendingPhotos.computeIfAbsent(p.id + ":" + me.id, k -> new ArrayList<>());
            for (Req.Upload u : r.files) {
                urls.add(db.saveFile(u.bytes, u.contentType, u.filename));
            }
            r.say("Photos uploaded");
            return Json.obj("photo", Json.value(urls));
        });
        s.on("3014", r -> assess(db, r));

        s.on("3026", r -> {
            long me = r.me().id;
            List<Store.Order> list = new ArrayList<>();
            for (Store.Order o : db.orders.values()) {
                if (o.userId == me) {
                    list.add(0, o);
                }
            }
            return CateServer.page(r, list, "catepartyorderlist", o -> {
                Store.Party p = db.parties.get(o.partyId);
                return Json.obj("idx", o.id, "catepartyid", o.partyId, "title", p.title, "time", p.btime,
                        "money", Store.money(o.money), "photo", p.photo, "status", db.orderStatus(o));
            });
        });
        s.on("3028", r -> {
            long me = r.me().id;
            Store.Order o = db.orders.get(r.id("catepartyorder"));
            if (o == null || o.userId != me) {
                throw new CateServer.Fail("This order does not exist");
            }
            Store.Party p = db.parties.get(o.partyId);
            return Json.obj("idx", o.id, "catepartyid", p.id, "nickname", db.partyUserName(p),
                    "hotelname", p.hotelname, "title", p.title, "content", p.content, "place", p.place,
                    "photo", p.photo, "btime", p.btime, "etime", p.etime, "maxnop", p.maxnop,
                    "money", Store.money(o.money), "status", db.orderStatus(o), "time", o.time);
        });
    }

    /** A published party is under review for this long; wrong times or cost then reject it. */
    static final long REVIEW = 10 * 60 * 1000L;

    /** 3010: the party is under review for ten minutes; wrong times or cost then reject it. */
    private static JsonObject create(Store db, Req r) {
        Store.User me = r.me();
        String title = r.str("title");
        String content = r.str("content");
        long btime = r.lng("btime", 0);
        long deadline = r.lng("deadline", 0);
        if (title.isEmpty() || content.isEmpty() || btime <= 0 || deadline <= 0) {
            throw new CateServer.Fail("Please fill in the title, the description and both times");
        }
        Store.Party p = new Store.Party();
        p.id = db.nextId();
        p.userId = me.id;
        p.title = title;
        p.name = r.str("name");
        p.phone = r.str("phone");
        p.btime = btime;
        p.deadline = deadline;
        p.etime = btime + Store.PARTY_LENGTH;
        p.content = content;
        p.place = r.str("place");
        p.enroll = r.str("enroll");
        p.cost = r.dbl("cost", 0);
        p.hotelname = r.str("hotelname");
        p.lng = r.dbl("lng", 0);
        p.lat = r.dbl("lat", 0);
        p.created = Store.now();
        p.reviewedAt = p.created + REVIEW;
        Req.Upload photo = r.file("file");
        if (photo != null) {
            p.photo = db.saveFile(photo.bytes, photo.contentType, photo.filename);
        }
        p.hotelId = hotelFor(db, p, me);
        String problem = null;
        if (btime <= p.created || deadline <= p.created) {
            problem = "its times have passed";
        } else if (btime - deadline < 6 * Store.HOUR) {
            problem = "enrolment must close at least 6 hours before it begins";
        } else if (p.cost < 0 || p.cost > 3000) {
            problem = "the cost must be between 0 and 3000";
        }
        p.rejected = problem != null;
        db.parties.put(p.id, p);
        Store.Member m = new Store.Member();
        m.partyId = p.id;
        m.userId = me.id;
        m.role = 1;
        m.time = p.created;
        m.applytime = p.created;
        db.members.add(m);
        r.say(problem == null ? "Your party has been published" : "Your party was rejected: " + problem);
        return db.partyInfo(p, me.id);
    }

    /** The hotel named by a new party; an unknown name with a place becomes a new hotel found by the organiser. */
    private static Long hotelFor(Store db, Store.Party p, Store.User me) {
        if (p.hotelname.isEmpty()) {
            return null;
        }
        for (Store.Hotel h : db.hotels.values()) {
            if (h.name.equalsIgnoreCase(p.hotelname)) {
                return h.id;
            }
        }
        Store.Hotel h = new Store.Hotel();
        h.id = db.nextId();
        h.name = p.hotelname;
        h.address = p.place;
        h.lng = p.lng;
        h.lat = p.lat;
        h.finderId = me.id;
        h.nickname = Store.text(me.nickname);
        h.userphoto = me.usericon;
        h.bingotime = p.created;
        db.hotels.put(h.id, h);
        return h.id;
    }

    /** 3000/3001 lists: 0 new (not over), 1 old (over), 2 favoured by someone, most favoured first. */
    private static List<Store.Party> listed(Store db, int states) {
        List<Store.Party> list = new ArrayList<>();
        for (Store.Party p : db.parties.values()) {
            int st = db.status(p);
            boolean over = st == 4 || st == 6 || st == 8;
            if (st == 5) {
                continue;
            }
            if ((states == 0 && !over) || (states == 1 && over)
                    || (states == 2 && !db.marks(db.favours, Store.TYPE_PARTY, p.id).isEmpty())) {
                list.add(0, p);
            }
        }
        if (states == 1) {
            list.sort(Comparator.comparingLong((Store.Party p) -> p.btime).reversed());
        } else if (states == 2) {
            list.sort(Comparator.comparingInt((Store.Party p) -> db.marks(db.favours, Store.TYPE_PARTY, p.id).size())
                    .reversed());
        }
        return list;
    }

    /** The party named by catepartyid, which the caller must organise. */
    private static Store.Party organised(Store db, Req r) {
        Store.User me = r.me();
        Store.Party p = db.party(r.id("catepartyid"));
        if (p.userId != me.id) {
            throw new CateServer.Fail("Only the organiser can do this");
        }
        return p;
    }

    /** 3011: invited users and official parties join at once; others wait for the organiser. */
    private static JsonObject apply(Store db, Req r) {
        Store.User me = r.me();
        Store.Party p = db.party(r.id("catepartyid"));
        if (db.status(p) != 1) {
            throw new CateServer.Fail("This party is not recruiting");
        }
        int tag = db.crewTag(p, me.id);
        if (tag == 1 || tag == 2) {
            throw new CateServer.Fail("You are already in this party");
        }
        if (tag == 4) {
            throw new CateServer.Fail("You have already applied");
        }
        if (db.crew(p.id).size() >= p.maxnop) {
            throw new CateServer.Fail("This party is full");
        }
        Store.Apply a = new Store.Apply();
        a.id = db.nextId();
        a.partyId = p.id;
        a.userId = me.id;
        a.time = Store.now();
        a.state = Store.Apply.PENDING;
        db.applies.put(a.id, a);
        boolean invited = false;
        for (Store.Invite i : db.invites) {
            invited |= i.partyId == p.id && i.userId == me.id;
        }
        if (p.official || invited) {
            join(db, p, a);
            r.say(p.official ? "You have joined the party; please pay your order" : "You have joined the party");
        } else {
            r.say("Your application has been sent to the organiser");
        }
        return new JsonObject();
    }

    /** Makes an applicant a member; an official party's member gets an unpaid order. */
    private static void join(Store db, Store.Party p, Store.Apply a) {
        a.state = Store.Apply.PASSED;
        Store.Member m = new Store.Member();
        m.partyId = p.id;
        m.userId = a.userId;
        m.role = 0;
        m.time = Store.now();
        m.applytime = a.time;
        db.members.add(m);
        if (p.official) {
            Store.Order o = new Store.Order();
            o.id = db.nextId();
            o.partyId = p.id;
            o.userId = a.userId;
            o.money = p.cost;
            o.status = Store.Order.UNPAID;
            o.time = m.time;
            db.orders.put(o.id, o);
        }
    }

    /** 3012 approve / 3023 reject an application. */
    private static JsonObject decide(Store db, Req r, boolean approve) {
        Store.User me = r.me();
        Store.Apply a = db.applies.get(r.id("catepartyapplyid"));
        if (a == null || a.state != Store.Apply.PENDING) {
            throw new CateServer.Fail("This application is no longer pending");
        }
        Store.Party p = db.party(a.partyId);
        if (p.userId != me.id) {
            throw new CateServer.Fail("Only the organiser can do this");
        }
        if (approve) {
            if (db.crew(p.id).size() >= p.maxnop) {
                throw new CateServer.Fail("This party is full");
            }
            join(db, p, a);
            r.say(db.nick(a.userId) + " has joined the party");
        } else {
            a.state = Store.Apply.REJECTED;
            r.say("The application has been declined");
        }
        return new JsonObject();
    }

    /** 3014: the assessment of a finished party; each rating of a person becomes a credit entry. */
    private static JsonObject assess(Store db, Req r) {
        Store.User me = r.me();
        JsonObject page;
        try {
            page = JsonParser.parseString(r.str("catepartyassess")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new CateServer.Fail("Bad assessment");
        }
        Store.Party p = db.party(Json.lng(page, "catepartyid", -1));
        if (db.member(p.id, me.id) == null) {
            throw new CateServer.Fail("Only the crew can assess this party");
        }
        if (db.status(p) != 4) {
            throw new CateServer.Fail("The party has not finished yet");
        }
        for (Store.Assessment a : db.assessments.values()) {
            if (a.partyId == p.id && a.userId == me.id) {
                throw new CateServer.Fail("You have already assessed this party");
            }
        }
        Store.Assessment a = new Store.Assessment();
        a.id = db.nextId();
        a.partyId = p.id;
        a.userId = me.id;
        a.content = Json.str(page, "content", "");
        a.level = (int) Json.lng(page, "level", 0);
        a.time = Store.now();
        JsonElement hotel = page.get("assessHotelInfo");
        if (hotel != null && hotel.isJsonObject()) {
            JsonObject h = hotel.getAsJsonObject();
            long hotelId = Json.lng(h, "hotelid", 0);
            a.hotelId = hotelId > 0 ? Long.valueOf(hotelId) : p.hotelId;
            a.produce = (int) Json.lng(h, "produce", 0);
            a.envi = (int) Json.lng(h, "envi", 0);
            a.serve = (int) Json.lng(h, "serve", 0);
            a.cost = Json.dbl(h, "cost", 0);
        }
        JsonElement people = page.get("userInfoList");
        if (people != null && people.isJsonArray()) {
            for (JsonElement e : people.getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                long userId = Json.lng(u, "userid", -1);
                int level = (int) Json.lng(u, "level", 0);
                if (userId == me.id || db.member(p.id, userId) == null) {
                    continue;
                }
                a.ratings.put(userId, level);
                Store.Credit c = new Store.Credit();
                c.id = db.nextId();
                c.userId = userId;
                c.fromUserId = me.id;
                c.title = p.title;
                c.num = level;
                c.date = a.time;
                db.credits.put(c.id, c);
            }
        }
        List<String> photos = db.pendingPhotos.remove(p.id + ":" + me.id);
        if (photos != null) {
            a.photos.addAll(photos);
        }
        db.assessments.put(a.id, a);
        r.say("Thank you for your assessment");
        return new JsonObject();
    }
}
