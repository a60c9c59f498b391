// servertime.php of the backend stand-in (stubs/server): the time (seconds) and the RSA public key (Base64 of its
// X.509 form) that the encrypted pay requests use for ekey (see Backend.decrypt).
package server;

import com.google.gson.JsonObject;

import java.util.Base64;

final class ServerTimeScript extends Script {
    ServerTimeScript(Backend b) {
        super(b, "/app/servertime.php");
        on("", this::time);
    }

    JsonObject time(Req r) {
        JsonObject o = ok();
        o.addProperty("serverTime", Store.now());
        o.addProperty("key", Base64.getEncoder().encodeToString(backend.rsa.getPublic().getEncoded()));
        return o;
    }
}
