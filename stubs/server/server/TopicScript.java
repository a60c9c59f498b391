// topic.php of the backend stand-in (stubs/server): topics (table "topics"; a post belongs to the topic its "topic"
// names), who follows them ("topicFollows": uid, topic) and their daily heat ("topicHots": uid, topic, day).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TopicScript extends Script {
    TopicScript(Backend b) {
        super(b, "/app/topic.php");
        on("getdetails", this::getdetails);
        on("getusers", this::getusers);
        on("addfollows", r -> follow(r, true));
        on("delfollows", r -> follow(r, false));
        on("addhot", this::addhot);
        on("myfollowslist", this::myfollowslist);
        on("cateList", this::cateList);
    }

    /** The topic a "topic" parameter names: its id, or its name. */
    JsonObject topic(String idOrName) {
        return topic(store, idOrName);
    }

    static JsonObject topic(Store store, String idOrName) {
        for (JsonObject t : store.table("topics")) {
            if (idOrName.equals(String.valueOf(Store.num(t, "id"))) || idOrName.equals(Store.str(t, "topicname"))) return t;
        }
        return null;
    }

    static long today() {
        return Store.now() / 86400;
    }

    /** A topic as the app reads it, for the viewer. */
    JsonObject view(JsonObject t, JsonObject me) {
        final int id = Store.num(t, "id"), uid = Store.num(me, "id");
        final String name = Store.str(t, "topicname");
        JsonObject o = t.deepCopy();
        o.addProperty("topic_id", id);
        List<JsonObject> follows = store.select("topicFollows", f -> Store.num(f, "topic") == id);
        o.addProperty("follownum", follows.size());
        o.addProperty("topictimes", store.count("content", c -> name.equals(Store.str(c, "topic"))));
        o.addProperty("hotnum", hot(id));
        int max = 1;
        for (JsonObject other : store.table("topics")) max = Math.max(max, hot(Store.num(other, "id")));
        o.addProperty("maxHot", max);
        o.addProperty("isFollows", store.count("topicFollows", f -> Store.num(f, "topic") == id && Store.num(f, "uid") == uid) > 0 ? 1 : 0);
        o.addProperty("isHoted", store.count("topicHots", h -> Store.num(h, "topic") == id && Store.num(h, "uid") == uid
                && Store.num(h, "day") == today()) > 0 ? 1 : 0);
        JsonArray users = new JsonArray();
        for (JsonObject f : follows) {
            JsonObject u = store.user(Store.num(f, "uid"));
            if (u != null) users.add(store.relation(u, me));
        }
        o.add("users", users);
        return o;
    }

    int hot(final int id) {
        return Store.num(store.find("topics", id), "hotbase") + store.count("topicHots", h -> Store.num(h, "topic") == id);
    }

    /** q: topic (id or name), token → the topic's fields at the root */
    JsonObject getdetails(Req r) {
        JsonObject t = topic(r.str("topic"));
        if (t == null) return fail("话题不存在");
        JsonObject o = view(t, viewer(r));
        o.addProperty("status", "success");
        o.addProperty("msg", "");
        return o;
    }

    /** q: topic → the users who follow it (paged) */
    JsonObject getusers(Req r) {
        JsonObject t = topic(r.str("topic")), me = viewer(r);
        List<JsonElement> users = new ArrayList<JsonElement>();
        if (t != null) {
            for (JsonElement u : view(t, me).getAsJsonArray("users")) users.add(u);
        }
        return store.page(users, r.page());
    }

    /** q: topic (id), token: follows or unfollows the topic */
    JsonObject follow(Req r, boolean add) {
        final JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        final JsonObject t = topic(r.str("topic"));
        if (t == null) return fail("话题不存在");
        store.table("topicFollows").removeIf(f -> Store.num(f, "uid") == Store.num(u, "id") && Store.num(f, "topic") == Store.num(t, "id"));
        if (add) {
            JsonObject f = new JsonObject();
            f.addProperty("uid", Store.num(u, "id"));
            f.addProperty("topic", Store.num(t, "id"));
            f.addProperty("posttime", Store.now());
            store.table("topicFollows").add(f);
        }
        return ok(add ? "关注成功" : "已取消关注");
    }

    /** q: topic (id), token: adds the viewer's heat to the topic, once a day */
    JsonObject addhot(Req r) {
        final JsonObject u = viewer(r);
        if (u == null) return fail(NEED_LOGIN);
        final JsonObject t = topic(r.str("topic"));
        if (t == null) return fail("话题不存在");
        if (view(t, u).get("isHoted").getAsInt() == 1) return fail("今天已签到");
        JsonObject h = new JsonObject();
        h.addProperty("uid", Store.num(u, "id"));
        h.addProperty("topic", Store.num(t, "id"));
        h.addProperty("day", today());
        store.table("topicHots").add(h);
        return ok("签到成功");
    }

    /** token → the topics the viewer follows (paged) */
    JsonObject myfollowslist(Req r) {
        JsonObject me = viewer(r);
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject f : store.select("topicFollows", f -> Store.num(f, "uid") == Store.num(me, "id"))) {
            JsonObject t = store.find("topics", Store.num(f, "topic"));
            if (me != null && t != null) out.add(view(t, me));
        }
        JsonObject o = store.page(out, r.page());
        if (me == null) o.addProperty("msg", NEED_LOGIN);
        return o;
    }

    /** → data [{name, topics}]: the topics by category, hottest first */
    JsonObject cateList(Req r) {
        JsonObject me = viewer(r);
        List<JsonObject> topics = new ArrayList<JsonObject>();
        for (JsonObject t : store.table("topics")) topics.add(view(t, me));
        Store.sortDesc(topics, "hotnum");
        Map<String, JsonArray> cates = new LinkedHashMap<String, JsonArray>();
        for (JsonObject t : topics) cates.computeIfAbsent(Store.str(t, "cate"), k -> new JsonArray()).add(t);
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> e : cates.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("name", e.getKey());
            c.add("topics", e.getValue());
            data.add(c);
        }
        JsonObject o = ok("data", data);
        o.addProperty("maxpage", 1);
        return o;
    }
}
