// _start.php of the backend stand-in (stubs/server): the splash image (with where a tap leads) and the push "reach".
package server;

import com.google.gson.JsonObject;

final class StartScript extends Script {
    StartScript(Backend b) {
        super(b, "/app/_start.php");
        on("", this::start);
    }

    /** q: osVer → data{startImg{imgUrl, second, relate}, reach{...}} */
    JsonObject start(Req r) {
        JsonObject start = store.setting("start");
        JsonObject data = new JsonObject();
        data.add("startImg", start.has("startImg") ? start.get("startImg") : new JsonObject());
        data.add("reach", start.has("reach") ? start.get("reach") : new JsonObject());
        return ok("data", data);
    }
}
