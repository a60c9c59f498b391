// upfile_api.php of the backend stand-in (stubs/server): keeps the multipart "imgFile" and returns the URL it is served
// back at (/uploads/<name>). An avatar or a home-page cover (userlitpic) also becomes the user's own at once.
package server;

import com.google.gson.JsonObject;

final class UpfileScript extends Script {
    UpfileScript(Backend b) {
        super(b, "/app/upfile_api.php");
        on("", this::upload);
    }

    /** q: filetype; body: imgFile, token? → status, url */
    JsonObject upload(Req r) {
        Req.Upload f = r.files.get("imgFile");
        if (f == null || f.bytes.length == 0) return fail("请选择要上传的文件");
        String type = r.str("filetype").isEmpty() ? "image" : r.str("filetype");
        JsonObject u = viewer(r);
        boolean own = type.equals("avatar") || type.equals("userlitpic");
        if (own && u == null) return fail(NEED_LOGIN);
        String ext = f.contentType.contains("mp4") ? ".mp4" : f.contentType.contains("png") ? ".png"
                : f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : ".jpg";
        String name = type + "_" + (store.table("uploads").size() + 1) + ext;
        String url = store.base + "/uploads/" + name;
        store.files.put(name, f);
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("url", url);
        row.addProperty("filetype", type);
        row.addProperty("uid", Store.num(u, "id"));
        row.addProperty("size", f.bytes.length);
        row.addProperty("posttime", Store.now());
        store.insert("uploads", row);
        if (type.equals("avatar")) u.addProperty("avatar", url);
        if (type.equals("userlitpic")) u.addProperty("litpic", url);
        JsonObject o = ok();
        o.addProperty("url", url);
        return o;
    }
}
