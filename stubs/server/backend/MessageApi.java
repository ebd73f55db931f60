/*
 * Part of the small working replacement of the app's backend (the real one can't be had), used by
 * the tests and the start class. It is not the backend's code. This file: the message boxes, made
 * from what other users do to the caller and his items.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** 2057 @-mentions of me, 2058 comments on my items, 2059 favours on my items. */
final class MessageApi {

    private MessageApi() {
    }

    static void register(CateServer s) {
        Store db = s.db;
        s.on("2057", r -> {
            long me = r.me().id;
            List<Store.Comment> found = new ArrayList<>();
            for (Store.Comment c : db.comments.values()) {
                if (c.userId != me && c.atIds.contains(me) && db.owner(c.type, c.tagId) != null) {
                    found.add(0, c);
                }
            }
            return CateServer.page(r, found, "infoList", c -> fromComment(db, c, me));
        });
        s.on("2058", r -> {
            long me = r.me().id;
            List<Store.Comment> found = new ArrayList<>();
            for (Store.Comment c : db.comments.values()) {
                Long owner = db.owner(c.type, c.tagId);
                if (c.userId != me && owner != null && owner == me) {
                    found.add(0, c);
                }
            }
            return CateServer.page(r, found, "infoList", c -> fromComment(db, c, me));
        });
        s.on("2059", r -> {
            long me = r.me().id;
            List<Store.Mark> found = new ArrayList<>();
            for (Store.Mark m : db.favours) {
                Long owner = db.owner(m.type, m.tagId);
                if (m.userId != me && owner != null && owner == me) {
                    found.add(0, m);
                }
            }
            return CateServer.page(r, found, "infoList", m -> {
                JsonObject o = info(db, m.id, m.userId, m.time, m.type, m.tagId, me);
                o.addProperty("content", "");
                o.add("atinfolist", new com.google.gson.JsonArray());
                return o;
            });
        });
    }

    private static JsonObject fromComment(Store db, Store.Comment c, long me) {
        JsonObject o = info(db, c.id, c.userId, c.time, c.type, c.tagId, me);
        o.addProperty("content", c.content);
        o.add("atinfolist", db.atInfos(c.atIds));
        return o;
    }

    /** InformationInfo: who did it, and the item it was done to. */
    private static JsonObject info(Store db, long id, long actor, long time, int type, long tagId, long me) {
        String photo = null;
        String title = null;
        String tagContent = null;
        Long owner = db.owner(type, tagId);
        if (type == Store.TYPE_SHOW) {
            Store.Show sh = db.shows.get(tagId);
            photo = sh.images.isEmpty() ? null : sh.images.get(0).url;
            tagContent = sh.content;
        } else if (type == Store.TYPE_PARTY) {
            Store.Party p = db.parties.get(tagId);
            photo = p.photo;
            title = p.title;
            tagContent = p.content;
        }
        return Json.obj("idx", id, "userid", actor, "usericon", db.icon(actor), "nickname", db.nick(actor),
                "time", time, "photo", photo, "title", title, "tagcontent", tagContent, "tagid", tagId,
                "tagnickname", owner == null ? null : db.nick(owner), "type", type,
                "hadfavour", db.marked(db.favours, type, tagId, me),
                "hadcollect", db.marked(db.collects, type, tagId, me));
    }
}
