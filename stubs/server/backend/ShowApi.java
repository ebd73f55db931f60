/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: shows, comments (with
 * @-mentions), favours and collects.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/** 2004 2005 2006 2015 / 2007 2008 / 2011 2012 2013 2019 2027. */
final class ShowApi {

    private ShowApi() {
    }

    static void register(CateServer s) {
        Store db = s.db;
        s.on("2004", r -> {
            Store.User me = r.me();
            Req.Upload file = r.file("file");
            if (file == null || file.bytes.length == 0) {
                throw new CateServer.Fail("Please choose a photo");
            }
            Store.Show show = new Store.Show();
            show.id = db.nextId();
            show.userId = me.id;
            show.content = r.str("content");
            show.time = Store.now();
            for (Req.Upload u : r.files) {
                show.images.add(image(db, u));
            }
            db.shows.put(show.id, show);
            r.say("Published");
            return db.showInfo(show, me.id);
        });
        s.on("2005", r -> {
            int states = r.integer("states", 0);
            Long me = r.myId();
            List<Store.Show> list = new ArrayList<>();
            for (Store.Show sh : db.shows.values()) {
                if (!sh.deleted) {
                    list.add(0, sh);
                }
            }
            switch (states) {
                case 1:
                    list.sort(Comparator.comparingDouble(db::heat).reversed());
                    break;
                case 2: {
                    long id = r.me().id;
                    list.removeIf(sh -> !db.follows(id, sh.userId));
                    break;
                }
                case 3: {
                    long id = r.me().id;
                    list.removeIf(sh -> sh.userId != id);
                    break;
                }
                case 4: {
                    long id = r.me().id;
                    list.clear();
                    for (Store.Mark m : db.collects) {
                        Store.Show sh = db.shows.get(m.tagId);
                        if (m.type == Store.TYPE_SHOW && m.userId == id && sh != null && !sh.deleted) {
                            list.add(0, sh);
                        }
                    }
                    break;
                }
                case 5: {
                    long id = r.id("userid");
                    list.removeIf(sh -> sh.userId != id);
                    break;
                }
                default:
                    break;
            }
            return CateServer.page(r, list, "showtimeitemlist", sh -> db.showInfo(sh, me));
        });
        s.on("2006", r -> db.showInfo(db.show(r.id("showtimeitemid")), r.myId()));
        s.on("2015", r -> {
            Store.User me = r.me();
            Store.Show show = db.show(r.id("showtimeitemid"));
            if (show.userId != me.id) {
                throw new CateServer.Fail("You can only delete your own shows");
            }
            show.deleted = true;
            r.say("Deleted");
            return new JsonObject();
        });

        s.on("2007", r -> {
            Store.User me = r.me();
            int type = r.integer("type", 0);
            long tagId = r.id("tagid");
            db.checkItem(type, tagId);
            int scope = scope(db, r, type, tagId);
            String content = r.str("content");
            if (content.isEmpty()) {
                throw new CateServer.Fail("Please write something");
            }
            Store.Comment c = new Store.Comment();
            c.id = db.nextId();
            c.type = type;
            c.tagId = tagId;
            c.userId = me.id;
            c.content = content;
            c.scope = scope;
            c.time = Store.now();
            mentions(db, c, r.str("atlist"));
            db.comments.put(c.id, c);
            r.say("Comment posted");
            r.params.put("pagecount", "1");
            return comments(db, r, type, tagId, scope);
        });
        s.on("2008", r -> {
            int type = r.integer("type", 0);
            long tagId = r.id("tagid");
            db.checkItem(type, tagId);
            return comments(db, r, type, tagId, scope(db, r, type, tagId));
        });

        s.on("2011", r -> mark(db, r, db.favours, true, "Liked"));
        s.on("2013", r -> mark(db, r, db.favours, false, "Like withdrawn"));
        s.on("2019", r -> mark(db, r, db.collects, true, "Collected"));
        s.on("2027", r -> mark(db, r, db.collects, false, "Removed from your collection"));
        s.on("2012", r -> {
            int type = r.integer("type", 0);
            long tagId = r.id("tagid");
            db.checkItem(type, tagId);
            return CateServer.page(r, db.marks(db.favours, type, tagId), "favourinfo", db::favourInfo);
        });
    }

    /** 1 public, 2 crew only (parties; the caller must be in the crew). */
    private static int scope(Store db, Req r, int type, long tagId) {
        int scope = r.integer("commenttype", 1);
        if (type != Store.TYPE_PARTY || scope != 2) {
            return 1;
        }
        if (db.member(tagId, r.myId()) == null) {
            throw new CateServer.Fail("Only the crew can see these comments");
        }
        return 2;
    }

    private static JsonObject comments(Store db, Req r, int type, long tagId, int scope) {
        return CateServer.page(r, db.commentsOf(type, tagId, scope), "commentlist", db::commentInfo);
    }

    /** Mentions come from atlist (a JSON array of ids) and from "@nickname" in the text. */
    private static void mentions(Store db, Store.Comment c, String atList) {
        if (atList.startsWith("[")) {
            try {
                JsonArray ids = JsonParser.parseString(atList).getAsJsonArray();
                for (JsonElement e : ids) {
                    long id = Long.parseLong(e.getAsString());
                    if (db.users.containsKey(id) && !c.atIds.contains(id)) {
                        c.atIds.add(id);
                    }
                }
            } catch (RuntimeException e) {
                throw new CateServer.Fail("Bad atlist");
            }
        }
        String text = c.content;
        for (int at = text.indexOf('@'); at >= 0; at = text.indexOf('@', at + 1)) {
            Store.User best = null;
            for (Store.User u : db.users.values()) {
                if (!Store.empty(u.nickname) && text.startsWith(u.nickname, at + 1)
                        && (best == null || u.nickname.length() > best.nickname.length())) {
                    best = u;
                }
            }
            if (best != null && !c.atIds.contains(best.id)) {
                c.atIds.add(best.id);
            }
        }
    }

    private static JsonObject mark(Store db, Req r, List<Store.Mark> list, boolean on, String msg) {
        Store.User me = r.me();
        int type = r.integer("type", 0);
        long tagId = r.id("tagid");
        db.checkItem(type, tagId);
        int count = db.mark(list, type, tagId, me.id, on);
        r.say(msg);
        return Json.obj("data", String.valueOf(count));
    }

    private static Store.Img image(Store db, Req.Upload u) {
        Store.Img img = new Store.Img();
        img.url = db.saveFile(u.bytes, u.contentType, u.filename);
        try {
            java.awt.image.BufferedImage b = ImageIO.read(new ByteArrayInputStream(u.bytes));
            if (b != null) {
                img.width = b.getWidth();
                img.height = b.getHeight();
            }
        } catch (Exception | LinkageError e) {
            img.width = 0;
            img.height = 0;
        }
        return img;
    }
}
