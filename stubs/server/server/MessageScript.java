// message.php of the backend stand-in (stubs/server): the user's message boxes. Table "notices" holds the
// notifications (msgtype at|comment|follow|praise|notice, touid, content, isread), "chats" the chat lines
// (uid to touid, content, isread). A notification may name the content it is about (cid) or carry its own link
// (exectype, execcmd, contype).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class MessageScript extends Script {
    MessageScript(Backend b) {
        super(b, "/app/message.php");
        on("msgReport", this::msgReport);
        on("msgSet", this::msgSet);
        on("listsendme", this::listsendme);
        on("del", this::del);
        on("removeBadge", this::removeBadge);
        on("countbadge", this::countbadge);
    }

    /** q: token and one or more of the msgSet keys (receiveMsg, comment, chat, praise, follow) = 0|1 */
    JsonObject msgSet(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        JsonObject set = me.has("msgSet") ? me.getAsJsonObject("msgSet") : Store.defaultMsgSet();
        boolean any = false;
        for (String k : Store.MSG_SET_KEYS) {
            if (!r.str(k).isEmpty()) {
                set.addProperty(k, r.num(k, 1) == 0 ? 0 : 1);
                any = true;
            }
        }
        if (!any) return fail("参数错误");
        me.add("msgSet", set);
        if (!r.str("receiveMsg").isEmpty()) me.addProperty("cfgPushmsg", set.get("receiveMsg").getAsInt());
        return ok("设置成功");
    }

    /** q: token → data{notice, message, chat: {badge (unread), lastText}} */
    JsonObject msgReport(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        JsonObject data = new JsonObject();
        data.add("notice", box(store.select("notices", n -> Store.num(n, "touid") == uid && Store.str(n, "msgtype").equals("notice"))));
        data.add("message", box(store.select("notices", n -> Store.num(n, "touid") == uid && !Store.str(n, "msgtype").equals("notice"))));
        data.add("chat", box(store.select("chats", c -> Store.num(c, "touid") == uid)));
        return ok("data", data);
    }

    /** q: token → the viewer's unread notifications per box (at, comment, praise, follow, notice, trade) and unread chat lines */
    JsonObject countbadge(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        final int uid = Store.num(me, "id");
        JsonObject o = ok();
        for (String type : new String[]{"at", "comment", "praise", "follow", "notice", "trade"}) {
            o.addProperty(type, store.count("notices", n -> Store.num(n, "touid") == uid && Store.num(n, "isread") == 0 && type.equals(Store.str(n, "msgtype"))));
        }
        o.addProperty("chat", store.count("chats", c -> Store.num(c, "touid") == uid && Store.num(c, "isread") == 0));
        return o;
    }

    /** q: token, msgtype, page → the viewer's notifications of that box, newest first (badge 1: unread; removeBadge reads them) */
    JsonObject listsendme(Req r) {
        final JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        List<JsonObject> rows = mine(me, r.str("msgtype"), 0);
        Store.sortDesc(rows, "posttime");
        JsonArray list = new JsonArray();
        for (JsonObject n : rows) list.add(view(n, me));
        return store.page(Store.asList(list), r.page());
    }

    /** q: token, msgid (one notification) or msgtype (the whole box) */
    JsonObject del(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        List<JsonObject> rows = mine(me, r.str("msgtype"), r.num("msgid", 0));
        if (rows.isEmpty() && r.num("msgid", 0) > 0) return fail("消息不存在");
        store.table("notices").removeAll(rows);
        return ok();
    }

    /** q: token, msgId or msgtype: marks them read */
    JsonObject removeBadge(Req r) {
        JsonObject me = viewer(r);
        if (me == null) return fail(NEED_LOGIN);
        for (JsonObject n : mine(me, r.str("msgtype"), r.num("msgId", 0))) n.addProperty("isread", 1);
        return ok();
    }

    /** The viewer's notifications, of one id or one box (none given: all). */
    private List<JsonObject> mine(JsonObject me, final String msgtype, final int id) {
        final int uid = Store.num(me, "id");
        return store.select("notices", n -> Store.num(n, "touid") == uid && (id == 0 || Store.num(n, "id") == id)
                && (msgtype.isEmpty() || msgtype.equals(Store.str(n, "msgtype"))));
    }

    /** A notification as NotifyMsg reads it; the content it is about becomes its relate card. */
    private JsonObject view(JsonObject n, JsonObject me) {
        JsonObject o = new JsonObject();
        JsonObject from = store.user(Store.num(n, "uid"));
        boolean system = from == null || Store.str(n, "msgtype").equals("notice");
        o.addProperty("id", Store.num(n, "id"));
        o.addProperty("uid", system ? 0 : Store.num(from, "id"));
        o.addProperty("nickname", Store.str(from, "nickname"));
        o.addProperty("avatar", Store.str(from, "avatar"));
        o.addProperty("subject", system ? Store.str(n, "subject") : Store.str(from, "nickname"));
        o.addProperty("msgbody", Store.str(n, "content"));
        o.addProperty("msgtype", Store.str(n, "msgtype"));
        o.addProperty("sendtime", Store.str(n, "posttime"));
        o.addProperty("exectype", Store.str(n, "exectype"));
        o.addProperty("execcmd", Store.str(n, "execcmd"));
        o.addProperty("contype", Store.str(n, "contype"));
        o.addProperty("litpic", Store.str(n, "litpic"));
        o.addProperty("badge", Store.num(n, "isread") == 0 ? 1 : 0);
        if (from != null) o.add("userData", store.relation(from, me));
        JsonObject c = store.find("content", Store.num(n, "cid"));
        if (c != null) {
            JsonObject relate = new JsonObject();
            relate.addProperty("title", Store.str(c, "title"));
            relate.addProperty("content", Store.str(c, "content_body"));
            JsonObject v = store.contentView(c, me);
            relate.addProperty("img", Store.str(v, "litpic").isEmpty() ? Store.str(from, "avatar") : Store.str(v, "litpic"));
            relate.addProperty("exectype", "cid");
            relate.addProperty("execcmd", Store.str(c, "id"));
            relate.addProperty("contype", Store.str(c, "contype"));
            relate.addProperty("msgId", Store.str(n, "id"));
            o.add("relate", relate);
        }
        return o;
    }

    private static JsonObject box(List<JsonObject> rows) {
        Store.sortDesc(rows, "posttime");
        JsonObject o = new JsonObject();
        int unread = 0;
        for (JsonObject m : rows) if (Store.num(m, "isread") == 0) unread++;
        o.addProperty("badge", unread);
        o.addProperty("lastText", rows.isEmpty() ? "" : Store.str(rows.get(0), "content"));
        return o;
    }
}
