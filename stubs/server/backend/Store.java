/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: the in-memory data and
 * the views every area shares (users, items, parties as the app's beans name their fields).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the server holds. All access happens under the store's lock. */
final class Store {

    /** Tag types of favours, collects, comments and messages. */
    static final int TYPE_GUIDE = 1;
    static final int TYPE_SHOW = 3;
    static final int TYPE_PARTY = 4;

    static final long HOUR = 60L * 60 * 1000;
    static final long DAY = 24 * HOUR;
    /** A party lasts this long after it begins unless told otherwise. */
    static final long PARTY_LENGTH = 3 * HOUR;
    static final int DEFAULT_MAXNOP = 10;
    static final String[] ROLES = {"", "Foodie", "Buyer", "Cook", "Popularity", "Reporter"};

    static final class Session {
        final String id;
        String smsPhone;
        String verifiedPhone;

        Session(String id) {
            this.id = id;
        }
    }

    static final class User {
        long id;
        String mobile;
        String username;
        String password;
        String nickname;
        String usericon;
        String sex;
        Long birthday;
        String constellation;
        String address;
        String educationlevel;
        String email;
        String wechat;
        String qq;
        String signature;
        String verylong;
        String wish;
        String eat;
        int role;
        final Set<Long> hobbies = new LinkedHashSet<>();
    }

    static final class Work {
        long id;
        long userId;
        String company;
        String worktime;
        String workaddress;
        String worker;
    }

    static final class Img {
        String url;
        int width;
        int height;
    }

    static final class Show {
        long id;
        long userId;
        String content;
        long time;
        final List<Img> images = new ArrayList<>();
        boolean deleted;
    }

    static final class Comment {
        long id;
        int type;
        long tagId;
        long userId;
        String content;
        /** 1 public, 2 crew only (parties). */
        int scope;
        long time;
        final List<Long> atIds = new ArrayList<>();
    }

    /** A favour or a collect. */
    static final class Mark {
        long id;
        int type;
        long tagId;
        long userId;
        long time;
    }

    static final class Party {
        long id;
        long userId;
        String title;
        String name;
        String phone;
        long btime;
        long deadline;
        long etime;
        String content;
        String place;
        String enroll;
        double cost;
        String hotelname;
        Long hotelId;
        double lng;
        double lat;
        String photo;
        boolean official;
        int maxnop = DEFAULT_MAXNOP;
        boolean rejected;
        /** 0, or 6 cancelled, or 8 cancelled after others had joined. */
        int cancelState;
        String reason;
        long created;
        /** A newly published party is under review (status 0) until then. */
        long reviewedAt;
    }

    /** An application to a party. */
    static final class Apply {
        static final int PENDING = 0;
        static final int PASSED = 1;
        static final int REJECTED = 2;
        static final int CANCELLED = 3;
        static final int QUIT = 4;

        long id;
        long partyId;
        long userId;
        long time;
        int state;
        String reason;
    }

    /** A crew member of a party; the organiser has role 1, the others 0. */
    static final class Member {
        long partyId;
        long userId;
        int role;
        long time;
        long applytime;
    }

    static final class Invite {
        long partyId;
        long userId;
        long inviterId;
        long time;
    }

    static final class Assessment {
        long id;
        long partyId;
        long userId;
        Long hotelId;
        int produce;
        int envi;
        int serve;
        double cost;
        String content;
        int level;
        final List<String> photos = new ArrayList<>();
        final Map<Long, Integer> ratings = new LinkedHashMap<>();
        long time;
    }

    static final class Credit {
        long id;
        long userId;
        long fromUserId;
        String title;
        int num;
        long date;
    }

    static final class Order {
        static final int UNPAID = 1;
        static final int PAID = 2;
        static final int OVERDUE = 4;
        static final int REFUNDING = 5;
        static final int CLOSED = 7;

        long id;
        long partyId;
        long userId;
        double money;
        int status;
        long time;
    }

    static final class Hotel {
        long id;
        String name;
        String address;
        double lng;
        double lat;
        int star;
        String intro;
        Long finderId;
        String userphoto;
        String nickname;
        Long bingotime;
    }

    static final class Hobby {
        long id;
        long parentId;
        String name;
    }

    static final class AppVersion {
        long id;
        int system;
        long time;
        String vername;
        int vercode;
        String filepath;
        String remark1;
        String remark2;
    }

    static final class Feedback {
        Long userId;
        String type;
        String content;
        long time;
    }

    static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private long nextId = 1;

    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Long> identities = new HashMap<>();
    final Map<Long, Work> works = new LinkedHashMap<>();
    /** follower -> (followee -> time). */
    final Map<Long, Map<Long, Long>> following = new HashMap<>();
    final Map<Long, Show> shows = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Mark> favours = new ArrayList<>();
    final List<Mark> collects = new ArrayList<>();
    final Map<Long, Party> parties = new LinkedHashMap<>();
    final Map<Long, Apply> applies = new LinkedHashMap<>();
    final List<Member> members = new ArrayList<>();
    final List<Invite> invites = new ArrayList<>();
    final Map<Long, Assessment> assessments = new LinkedHashMap<>();
    /** "partyId:userId" -> photo URLs uploaded before the assessment is sent. */
    final Map<String, List<String>> pendingPhotos = new HashMap<>();
    final Map<Long, Credit> credits = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, Hotel> hotels = new LinkedHashMap<>();
    final Map<Long, Hobby> hobbies = new LinkedHashMap<>();
    final List<AppVersion> versions = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();

    long nextId() {
        return nextId++;
    }

    /** How far the server's clock has been moved on by a test (CateServer.advanceClock). */
    static volatile long clockShift;

    static long now() {
        return System.currentTimeMillis() + clockShift;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String text(String s) {
        return s == null ? "" : s;
    }

    // ============================ users ============================

    User user(long id) {
        User u = users.get(id);
        if (u == null) {
            throw new CateServer.Fail("User not found");
        }
        return u;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User userByLoginName(String name) {
        for (User u : users.values()) {
            if (name.equals(u.mobile) || name.equals(u.username)) {
                return u;
            }
        }
        return null;
    }

    String nick(long userId) {
        User u = users.get(userId);
        return u == null ? "" : text(u.nickname);
    }

    String icon(long userId) {
        User u = users.get(userId);
        return u == null ? null : u.usericon;
    }

    Set<Long> followeesOf(long userId) {
        Map<Long, Long> m = following.get(userId);
        return m == null ? new HashSet<>() : m.keySet();
    }

    boolean follows(long follower, long followee) {
        Map<Long, Long> m = following.get(follower);
        return m != null && m.containsKey(followee);
    }

    /** Users following userId, newest first. */
    List<Long> fansOf(long userId) {
        List<long[]> found = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Long>> e : following.entrySet()) {
            Long t = e.getValue().get(userId);
            if (t != null) {
                found.add(new long[]{e.getKey(), t});
            }
        }
        found.sort((a, b) -> Long.compare(b[1], a[1]));
        List<Long> ids = new ArrayList<>();
        for (long[] f : found) {
            ids.add(f[0]);
        }
        return ids;
    }

    /** 0 none, 1 I follow, 2 follows me only, 3 mutual, 4 myself. */
    int mutual(Long me, long other) {
        if (me == null) {
            return 0;
        }
        if (me == other) {
            return 4;
        }
        boolean mine = follows(me, other);
        boolean theirs = follows(other, me);
        return mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 0;
    }

    int creditSum(long userId) {
        int sum = 0;
        for (Credit c : credits.values()) {
            if (c.userId == userId) {
                sum += c.num;
            }
        }
        return sum;
    }

    String token(long userId) {
        String t = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, userId);
        return t;
    }

    /** UserInfo; private fields (mobile, contact ids) only for the user himself. */
    JsonObject userInfo(User u, boolean self) {
        JsonObject o = Json.obj("idx", u.id, "username", u.username, "nickname", text(u.nickname),
                "usericon", u.usericon, "character", u.role > 0 ? ROLES[u.role] : null, "sex", u.sex,
                "birthday", u.birthday, "constellation", u.constellation, "address", u.address,
                "educationlevel", u.educationlevel, "signature", u.signature, "verylong", u.verylong,
                "wish", u.wish, "eat", u.eat, "credit", String.valueOf(creditSum(u.id)),
                "attentionnum", followeesOf(u.id).size(), "fansnum", fansOf(u.id).size());
        if (self) {
            o.addProperty("mobile", u.mobile);
            o.addProperty("email", u.email);
            o.addProperty("wechat", u.wechat);
            o.addProperty("qq", u.qq);
        }
        return o;
    }

    // ============================ items (shows and parties) ============================

    Show show(long id) {
        Show s = shows.get(id);
        if (s == null || s.deleted) {
            throw new CateServer.Fail("This show does not exist or has been deleted");
        }
        return s;
    }

    Party party(long id) {
        Party p = parties.get(id);
        if (p == null) {
            throw new CateServer.Fail("This party does not exist");
        }
        return p;
    }

    /** Checks that the tagged item exists; guides (type 1) are not held by this server. */
    void checkItem(int type, long tagId) {
        if (type == TYPE_SHOW) {
            show(tagId);
        } else if (type == TYPE_PARTY) {
            party(tagId);
        } else {
            throw new CateServer.Fail("This item does not exist");
        }
    }

    /** Owner of an item, or null. */
    Long owner(int type, long tagId) {
        if (type == TYPE_SHOW) {
            Show s = shows.get(tagId);
            return s == null || s.deleted ? null : s.userId;
        } else if (type == TYPE_PARTY) {
            Party p = parties.get(tagId);
            return p == null ? null : p.userId;
        }
        return null;
    }

    List<Mark> marks(List<Mark> list, int type, long tagId) {
        List<Mark> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Mark m = list.get(i);
            if (m.type == type && m.tagId == tagId) {
                out.add(m);
            }
        }
        return out;
    }

    boolean marked(List<Mark> list, int type, long tagId, Long userId) {
        if (userId == null) {
            return false;
        }
        for (Mark m : list) {
            if (m.type == type && m.tagId == tagId && m.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** Adds or removes the caller's mark; answers the new count. */
    int mark(List<Mark> list, int type, long tagId, long userId, boolean on) {
        boolean had = marked(list, type, tagId, userId);
        if (on && !had) {
            Mark m = new Mark();
            m.id = nextId();
            m.type = type;
            m.tagId = tagId;
            m.userId = userId;
            m.time = now();
            list.add(m);
        } else if (!on && had) {
            list.removeIf(m -> m.type == type && m.tagId == tagId && m.userId == userId);
        }
        return marks(list, type, tagId).size();
    }

    /** Comments on an item in a scope, newest first. */
    List<Comment> commentsOf(int type, long tagId, int scope) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.type == type && c.tagId == tagId && c.scope == scope) {
                out.add(0, c);
            }
        }
        return out;
    }

    JsonObject commentInfo(Comment c) {
        return Json.obj("idx", c.id, "tagid", c.tagId, "type", c.type, "userid", c.userId,
                "nickname", nick(c.userId), "userphoto", icon(c.userId), "commenttime", c.time,
                "content", c.content, "atinfolist", atInfos(c.atIds));
    }

    com.google.gson.JsonArray atInfos(List<Long> ids) {
        return Json.arr(ids, id -> Json.obj("userid", id, "nickname", nick(id)));
    }

    JsonObject favourInfo(Mark m) {
        return Json.obj("idx", m.id, "userid", m.userId, "userphoto", icon(m.userId),
                "nickname", nick(m.userId), "time", m.time);
    }

    /** ShowtimeItemInfo as the viewer sees it. */
    JsonObject showInfo(Show s, Long viewer) {
        List<Mark> favs = marks(favours, TYPE_SHOW, s.id);
        List<Comment> comms = commentsOf(TYPE_SHOW, s.id, 1);
        int collectnum = marks(collects, TYPE_SHOW, s.id).size();
        List<String> photo = new ArrayList<>();
        for (Img img : s.images) {
            photo.add(img.url);
        }
        return Json.obj("idx", s.id, "userid", s.userId, "userphoto", icon(s.userId),
                "nickname", nick(s.userId), "publishtime", s.time, "content", text(s.content),
                "hadfavour", marked(favours, TYPE_SHOW, s.id, viewer),
                "hadcollect", marked(collects, TYPE_SHOW, s.id, viewer),
                "collectnum", collectnum, "sharenum", 0, "commnum", comms.size(),
                "favournum", favs.size(), "heat", heat(s),
                "deleteable", viewer != null && viewer == s.userId,
                "photo", photo,
                "imgList", Json.arr(s.images, i -> Json.obj("url", i.url, "width", i.width, "height", i.height)),
                "favourInfoList", Json.arr(favs.subList(0, Math.min(6, favs.size())), this::favourInfo),
                "commentInfoList", Json.arr(comms.subList(0, Math.min(2, comms.size())), this::commentInfo));
    }

    double heat(Show s) {
        return marks(favours, TYPE_SHOW, s.id).size() + 2.0 * commentsOf(TYPE_SHOW, s.id, 1).size()
                + 2.0 * marks(collects, TYPE_SHOW, s.id).size();
    }

    // ============================ parties ============================

    List<Member> crew(long partyId) {
        List<Member> out = new ArrayList<>();
        for (Member m : members) {
            if (m.partyId == partyId) {
                out.add(m);
            }
        }
        return out;
    }

    Member member(long partyId, Long userId) {
        if (userId == null) {
            return null;
        }
        for (Member m : members) {
            if (m.partyId == partyId && m.userId == userId) {
                return m;
            }
        }
        return null;
    }

    /** The caller's pending application to a party, or null. */
    Apply pending(long partyId, Long userId) {
        if (userId == null) {
            return null;
        }
        for (Apply a : applies.values()) {
            if (a.partyId == partyId && a.userId == userId && a.state == Apply.PENDING) {
                return a;
            }
        }
        return null;
    }

    /**
     * 0 review, 1 recruiting, 2 planned, 3 going on, 4 finished, 5 rejected, 6 cancelled,
     * 7 delayed (nobody joined by the deadline), 8 cancelled after others had joined.
     */
    int status(Party p) {
        if (p.cancelState == 0 && now() < p.reviewedAt) {
            return 0;
        }
        if (p.rejected) {
            return 5;
        }
        if (p.cancelState != 0) {
            return p.cancelState;
        }
        long now = now();
        if (now < p.deadline) {
            return 1;
        }
        if (crew(p.id).size() <= 1) {
            return 7;
        }
        if (now < p.btime) {
            return 2;
        }
        return now < p.etime ? 3 : 4;
    }

    /** 1 organiser, 2 member, 3 not joined, 4 applied and waiting. */
    int crewTag(Party p, Long viewer) {
        if (viewer == null) {
            return 3;
        }
        if (viewer == p.userId) {
            return 1;
        }
        if (member(p.id, viewer) != null) {
            return 2;
        }
        return pending(p.id, viewer) != null ? 4 : 3;
    }

    /** The caller's live order for a party, or null. */
    Order orderOf(long partyId, Long userId) {
        if (userId == null) {
            return null;
        }
        Order found = null;
        for (Order o : orders.values()) {
            if (o.partyId == partyId && o.userId == userId && o.status != Order.CLOSED) {
                found = o;
            }
        }
        return found;
    }

    /** Stored status, with an unpaid order past the party's deadline shown as overdue. */
    int orderStatus(Order o) {
        if (o.status == Order.UNPAID) {
            Party p = parties.get(o.partyId);
            if (p != null && now() >= p.deadline) {
                return Order.OVERDUE;
            }
        }
        return o.status;
    }

    /** Closes the unpaid orders and marks the paid ones for refund. */
    void settleOrders(long partyId, Long userId) {
        for (Order o : orders.values()) {
            if (o.partyId == partyId && (userId == null || o.userId == userId)) {
                if (o.status == Order.UNPAID) {
                    o.status = Order.CLOSED;
                } else if (o.status == Order.PAID) {
                    o.status = Order.REFUNDING;
                }
            }
        }
    }

    String partyUserName(Party p) {
        return empty(p.name) ? nick(p.userId) : p.name;
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** CatePartyInfo as the viewer sees it. */
    JsonObject partyInfo(Party p, Long viewer) {
        User organiser = users.get(p.userId);
        Order order = p.official ? orderOf(p.id, viewer) : null;
        boolean assessed = false;
        for (Assessment a : assessments.values()) {
            if (a.partyId == p.id && viewer != null && a.userId == viewer) {
                assessed = true;
            }
        }
        return Json.obj("idx", p.id, "userid", p.userId, "username", partyUserName(p),
                "usericon", organiser == null ? null : organiser.usericon,
                "signature", organiser == null ? null : organiser.signature,
                "title", p.title, "photo", p.photo, "hotelname", p.hotelname, "hotelid", p.hotelId,
                "btime", p.btime, "deadline", p.deadline, "etime", p.etime, "place", p.place,
                "content", p.content, "phone", p.phone, "enroll", p.enroll, "cost", p.cost,
                "lng", p.lng, "lat", p.lat, "maxnop", p.maxnop, "membernum", crew(p.id).size(),
                "status", status(p), "crewTag", crewTag(p, viewer), "isofficial", p.official,
                "orderstatus", order == null ? 0 : orderStatus(order),
                "catepartyorderid", order == null ? null : order.id,
                "hadfavour", marked(favours, TYPE_PARTY, p.id, viewer),
                "hadcollect", marked(collects, TYPE_PARTY, p.id, viewer),
                "hadassess", assessed,
                "favournum", marks(favours, TYPE_PARTY, p.id).size());
    }

    /** CatePartyLittleInfo; position is the banner slot (0 outside the banner). */
    JsonObject partyLittle(Party p, int position) {
        return Json.obj("idx", p.id, "title", p.title, "btime", p.btime, "content", p.content,
                "place", p.place, "username", partyUserName(p), "usericon", icon(p.userId),
                "photo", p.photo, "position", position, "status", status(p));
    }

    // ============================ files ============================

    /** Keeps a file and answers the URL it is served at. */
    String saveFile(byte[] bytes, String contentType, String filename) {
        String ext = "jpg";
        if (filename != null && filename.lastIndexOf('.') > 0) {
            ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT);
        }
        if (contentType == null || contentType.startsWith("application/octet-stream")) {
            contentType = "png".equals(ext) ? "image/png" : "gif".equals(ext) ? "image/gif" : "image/jpeg";
        }
        String name = nextId() + "." + ext;
        files.put(name, new StoredFile(bytes, contentType));
        return CateServer.FILE_HOST + "/file/" + name;
    }
}
