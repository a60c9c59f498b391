// feedback.php of the backend stand-in (stubs/server): the users' feedback, kept in table "feedback".
package server;

import com.google.gson.JsonObject;

final class FeedbackScript extends Script {
    FeedbackScript(Backend b) {
        super(b, "/app/feedback.php");
        on("save", this::save);
    }

    /** q: content, platform, imgurl?, token? (feedback may come from a guest) */
    JsonObject save(Req r) {
        if (r.str("content").trim().isEmpty()) return fail("反馈内容不能为空");
        JsonObject u = viewer(r);
        JsonObject row = new JsonObject();
        row.addProperty("uid", Store.num(u, "id"));
        row.addProperty("content", r.str("content"));
        row.addProperty("platform", r.str("platform"));
        row.addProperty("imgurl", r.str("imgurl"));
        row.addProperty("posttime", Store.now());
        store.insert("feedback", row);
        return ok("提交成功");
    }
}
