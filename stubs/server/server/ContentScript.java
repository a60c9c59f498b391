// content.php of the backend stand-in (stubs/server): publishing. getAddCfg tells whether the user may publish now
// (the daily count, level, bound phone/WeChat, lock: settings "publishCfg"), save adds a post (or edits the
// user's own, or forwards one with retid), optionaltopic lists the topic names offered as picture tags.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class ContentScript extends Script {
    ContentScript(Backend b) {
        super(b, "/app/content.php");
        on("getAddCfg", this::getAddCfg);
        on("save", this::save);
        on("optionaltopic", this::optionaltopic);
    }

    /** q: contype; b: token → data: timeLimit, canAdd, canSendNum, surplusSendNum, sendNeedPhone, sendNeedWeixin, sendMinLevel, sendRule, myUserInfo */
    JsonObject getAddCfg(Req r) {
        final JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        JsonObject cfg = store.setting("publishCfg");
        final int contype = r.num("contype", 1);
        final long today = Store.now() / 86400 * 86400;
        int sent = store.count("content", c -> Store.num(c, "uid") == Store.num(u, "id")
                && Store.num(c, "contype") == contype && Store.num(c, "posttime") >= today);
        int can = Store.num(cfg, "canSendNum"), surplus = Math.max(0, can - sent);
        boolean ok = surplus > 0 && Store.num(u, "vip_level") >= Store.num(cfg, "sendMinLevel")
                && (Store.num(cfg, "sendNeedPhone") == 0 || !Store.str(u, "phone").isEmpty())
                && (Store.num(cfg, "sendNeedWeixin") == 0 || Store.num(u, "bindWeixin") > 0)
                && Store.num(u, "userlock") == 0;
        JsonObject d = new JsonObject();
        d.addProperty("timeLimit", 0);
        d.addProperty("canAdd", ok ? 1 : 0);
        d.addProperty("canSendNum", can);
        d.addProperty("surplusSendNum", surplus);
        for (String k : new String[]{"sendNeedPhone", "sendNeedWeixin", "sendMinLevel"}) d.addProperty(k, Store.num(cfg, k));
        d.addProperty("sendRule", Store.str(cfg, "sendRule"));
        d.add("myUserInfo", store.userView(u, u));
        return ok("data", d);
    }

    /**
     * q/b: title, content, cid (edit own post), baike_id, cate, upfiles [{filepath, imgtags}], videopath, videolitpic,
     * retid (forward; counts a share of that post), only_me, cfrom, token → status, msg
     */
    JsonObject save(Req r) {
        JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        int uid = Store.num(u, "id");
        JsonObject c;
        if (r.num("cid", 0) > 0) {
            c = store.find("content", r.num("cid", 0));
            if (c == null || Store.num(c, "uid") != uid) return fail("只能编辑自己的帖子");
        } else {
            c = new JsonObject();
            c.addProperty("contype", 1);
            c.addProperty("conformat", 1);
            c.addProperty("uid", uid);
            c.addProperty("posttime", Store.now());
            c.addProperty("hits", 0);
            c.addProperty("cate", r.str("cate").isEmpty() ? "交流" : r.str("cate"));
        }
        c.addProperty("title", r.str("title"));
        c.addProperty("content_body", r.str("content"));
        c.addProperty("cfrom", r.str("cfrom"));
        c.addProperty("only_me", r.num("only_me", 0));
        JsonArray imgs = new JsonArray();
        if (!r.str("upfiles").isEmpty()) {
            for (JsonElement e : new JsonParser().parse(r.str("upfiles")).getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject(), img = new JsonObject();
                img.addProperty("filepath", Store.str(f, "filepath"));
                img.addProperty("imgwidth", 800);
                img.addProperty("imgheight", 600);
                img.add("imgtags", f.has("imgtags") ? f.get("imgtags") : new JsonArray());
                imgs.add(img);
                // a picture tagged with a topic's name files the post under that topic
                for (JsonElement t : img.getAsJsonArray("imgtags")) {
                    String name = Store.str(t.getAsJsonObject(), "name");
                    if (!c.has("topic") && !store.select("topics", tp -> name.equals(Store.str(tp, "topicname"))).isEmpty()) {
                        c.addProperty("topic", name);
                    }
                }
            }
        }
        c.add("imgdatalist", imgs);
        c.remove("video");
        if (!r.str("videopath").isEmpty()) {
            JsonObject v = new JsonObject();
            v.addProperty("filepath", r.str("videopath"));
            v.addProperty("litpic", r.str("videolitpic"));
            c.add("video", v);
        }
        c.remove("baikeData");
        JsonObject cigar = store.find("content", r.num("baike_id", 0));
        if (cigar != null) {
            c.addProperty("baike_id", Store.num(cigar, "id"));
            JsonObject b = new JsonObject();
            for (String k : new String[]{"id", "title", "title2", "litpic", "colligate_score"}) b.add(k, cigar.get(k));
            c.add("baikeData", b);
        }
        JsonObject orig = store.find("content", r.num("retid", 0));
        if (orig != null) {
            c.addProperty("retid", Store.num(orig, "id"));
            orig.addProperty("sharetimes", Store.num(orig, "sharetimes") + 1);
        }
        if (!c.has("id")) store.insert("content", c);
        return ok("发布成功");
    }

    /** → list [{topicname}]: the topics, recommended first */
    JsonObject optionaltopic(Req r) {
        java.util.List<JsonObject> topics = store.select("topics", t -> true);
        Store.sortDesc(topics, "iscommend");
        JsonArray list = new JsonArray();
        for (JsonObject t : topics) {
            JsonObject o = new JsonObject();
            o.addProperty("topicname", Store.str(t, "topicname"));
            list.add(o);
        }
        return ok("list", list);
    }
}
