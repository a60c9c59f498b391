// chat.php of the backend stand-in (stubs/server): one-to-one chat lines in table "chats" (uid sends to touid:
// messagetype text|img|goods, content, isread, posttime; a picture's imgwidth/imgheight). The poll hands the unread
// lines of one sender and marks them read; countNoreadNum gives one row per sender with unread lines.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatScript extends Script {
    ChatScript(Backend b) {
        super(b, "/app/chat.php");
        on("ischatver", this::ischatver);
        on("save", this::save);
        on("getNoreadList", this::getNoreadList);
        on("countNoreadNum", this::countNoreadNum);
        on("resetchat", this::resetchat);
    }

    /** q: token, touid → result success|fail, msg (a user who is gone or has turned chat off can't be written to) */
    JsonObject ischatver(Req r) {
        if (viewer(r) == null) return fail(NEED_LOGIN);
        JsonObject to = store.user(r.num("touid", 0));
        JsonObject o = ok();
        String why = to == null ? "该用户不存在" : to.has("msgSet") && Store.num(to.getAsJsonObject("msgSet"), "chat") == 0 ? "对方已关闭私信" : "";
        o.addProperty("result", why.isEmpty() ? "success" : "fail");
        o.addProperty("msg", why);
        return o;
    }

    /** q: token, touid, content (text, picture url or goods id), messagetype text|img|goods, deviceNum → data: the line */
    JsonObject save(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        if (store.user(r.num("touid", 0)) == null) return fail("该用户不存在");
        String type = r.str("messagetype"), content = r.str("content");
        if (content.trim().isEmpty()) return fail("内容不能为空");
        JsonObject row = new JsonObject();
        row.addProperty("uid", Store.num(me, "id"));
        row.addProperty("touid", r.num("touid", 0));
        row.addProperty("messagetype", type);
        row.addProperty("deviceNum", r.str("deviceNum"));
        if (type.equals("goods")) {
            JsonObject goods = store.find("content", r.num("content", 0));
            if (goods == null) return fail("商品不存在");
            JsonObject card = new JsonObject();
            card.addProperty("title", Store.str(goods, "title"));
            card.addProperty("litpic", Store.str(goods, "litpic"));
            card.addProperty("nickname", Store.str(store.user(Store.num(goods, "uid")), "nickname"));
            card.addProperty("price", Store.dbl(goods, "price"));
            card.addProperty("exectype", "cid");
            card.addProperty("execcmd", Store.num(goods, "id"));
            content = card.toString();
        } else if (type.equals("img")) {
            JsonObject img = store.image(content);
            row.add("imgwidth", img.get("imgwidth"));
            row.add("imgheight", img.get("imgheight"));
        }
        row.addProperty("content", content);
        row.addProperty("isread", 0);
        row.addProperty("posttime", Store.now());
        return ok("data", line(store.insert("chats", row)));
    }

    /** q: token, senduid → list: the sender's unread lines to the viewer, oldest first (now read), serverTime */
    JsonObject getNoreadList(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id"), from = r.num("senduid", 0);
        JsonArray list = new JsonArray();
        for (JsonObject c : store.select("chats", c -> Store.num(c, "uid") == from && Store.num(c, "touid") == uid && Store.num(c, "isread") == 0)) {
            c.addProperty("isread", 1);
            list.add(line(c));
        }
        JsonObject o = ok("list", list);
        o.addProperty("serverTime", Store.now());
        return o;
    }

    /** q: token → list: per sender with unread lines {senduid, num, messagebody (the last), sendtime, sender} */
    JsonObject countNoreadNum(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        Map<Integer, JsonObject> bySender = new LinkedHashMap<Integer, JsonObject>();
        List<JsonObject> unread = store.select("chats", c -> Store.num(c, "touid") == uid && Store.num(c, "isread") == 0);
        unread.sort(Comparator.comparingDouble(c -> Store.dbl(c, "posttime"))); // each sender's row ends with his last line
        for (JsonObject c : unread) {
            JsonObject e = bySender.get(Store.num(c, "uid"));
            if (e == null) bySender.put(Store.num(c, "uid"), e = line(c));
            e.addProperty("num", Store.num(e, "num") + 1);
            e.addProperty("messagebody", preview(c));
            e.addProperty("sendtime", Store.num(c, "posttime"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject e : bySender.values()) list.add(e);
        return ok("list", list);
    }

    /** q: token, senduid: the conversation is cleared for the viewer (the sender's lines count as read) */
    JsonObject resetchat(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id"), from = r.num("senduid", 0);
        for (JsonObject c : store.select("chats", c -> Store.num(c, "uid") == from && Store.num(c, "touid") == uid)) c.addProperty("isread", 1);
        return ok();
    }

    /** A line as the app reads it: id, senduid, touid, messagetype, messagebody, sendtime, imgwidth/imgheight, sender. */
    private JsonObject line(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(c, "id"));
        o.addProperty("senduid", Store.num(c, "uid"));
        o.addProperty("touid", Store.num(c, "touid"));
        o.addProperty("messagetype", Store.str(c, "messagetype").isEmpty() ? "text" : Store.str(c, "messagetype"));
        o.addProperty("messagebody", Store.str(c, "content"));
        o.addProperty("sendtime", Store.num(c, "posttime"));
        o.addProperty("imgwidth", Store.num(c, "imgwidth"));
        o.addProperty("imgheight", Store.num(c, "imgheight"));
        JsonObject u = store.user(Store.num(c, "uid"));
        JsonObject sender = new JsonObject();
        sender.addProperty("nickname", Store.str(u, "nickname"));
        sender.addProperty("avatar", Store.str(u, "avatar"));
        o.add("sender", sender);
        return o;
    }

    private static String preview(JsonObject c) {
        String type = Store.str(c, "messagetype");
        return type.equals("img") ? "[图片]" : type.equals("goods") ? "[商品]" : Store.str(c, "content");
    }
}
