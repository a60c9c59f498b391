// message.php of the backend stand-in (stubs/server): the user's message boxes. Table "notices" holds the
// notifications (msgtype at|comment|follow|praise|notice, touid, content, isread), "chats" the chat lines
// (uid to touid, content, isread).
package server;

import com.google.gson.JsonObject;

import java.util.List;

final class MessageScript extends Script {
    MessageScript(Backend b) {
        super(b, "/app/message.php");
        on("msgReport", this::msgReport);
        on("msgSet", this::msgSet);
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
