// /update/update.php of the backend stand-in (stubs/server): the newest version of the app as the data holds it
// (versionCode, versionName, updatecontent, updateurl; no versionCode = nothing to offer).
package server;

import com.google.gson.JsonObject;

final class UpdateScript extends Script {
    UpdateScript(Backend b) {
        super(b, "/update/update.php");
        on("", this::update);
    }

    /** q: qudao, from=android */
    JsonObject update(Req r) {
        return store.setting("update").deepCopy();
    }
}
