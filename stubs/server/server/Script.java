// One PHP script of the backend stand-in (stubs/server): its actions, each a small handler registered with on().
// A script answered without an action (e.g. _start.php) registers its handler under "".
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

abstract class Script {
    interface Action {
        JsonObject run(Req r) throws Exception;
    }

    final String path;
    final Backend backend;
    final Store store;
    private final Map<String, Action> actions = new HashMap<String, Action>();

    Script(Backend backend, String path) {
        this.backend = backend;
        this.store = backend.store;
        this.path = path;
    }

    void on(String action, Action handler) {
        actions.put(action, handler);
    }

    JsonObject dispatch(Req r) throws Exception {
        Action a = actions.get(r.action());
        if (a == null) a = actions.get("");
        return a == null ? fail("unknown action " + r.action()) : a.run(r);
    }

    /** The user of the request's token, or null. */
    JsonObject viewer(Req r) {
        return store.userByToken(r.str("token"));
    }

    static JsonObject ok() {
        return ok("");
    }

    static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("msg", msg);
        return o;
    }

    static final String NEED_LOGIN = "请先登录";

    /** The viewer's own rating as the detail screens read it (myCritics): its text as content_body, its pictures as imgdatalist. */
    static JsonObject myCritics(JsonObject m) {
        JsonObject mine = m.deepCopy();
        mine.addProperty("content_body", Store.str(m, "comment_body"));
        mine.add("imgdatalist", m.get("imglist"));
        return mine;
    }

    /** Keeps a rating as a comment: m gets each score (1-5) and their average (colligate_score), the pictures, source and
     * time, and goes into "comments". Null, or the message when a score is missing or out of range. */
    String saveRating(Req r, JsonObject m, String[] scores) {
        double sum = 0;
        for (String k : scores) {
            double v;
            try {
                v = Double.parseDouble(r.str(k));
            } catch (NumberFormatException e) {
                return "请为每一项打分";
            }
            if (v < 1 || v > 5) return "请为每一项打分";
            m.addProperty(k, v);
            sum += v;
        }
        m.addProperty("colligate_score", Math.round(sum / scores.length * 10) / 10.0);
        m.add("imglist", ContentScript.upfiles(store, r.str("upfiles")));
        m.addProperty("cfrom", r.str("cfrom"));
        m.addProperty("posttime", Store.now());
        store.insert("comments", m);
        return null;
    }
}
