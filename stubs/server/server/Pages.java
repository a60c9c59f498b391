// The web pages of the backend stand-in (stubs/server) that the app opens in its WebViews (help, agreements, an
// activity page whose script calls the app's JsCallback bridge, maps), and the update APK that update.php names.
package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Pages {
    private static final Map<String, String[]> PAGES = new LinkedHashMap<String, String[]>(); // path -> {title, body}

    static {
        PAGES.put("/help/", new String[]{"反馈与帮助", "<h3>常见问题</h3><ul>"
                + "<li><a href=\"/help/1.html\">如何发布雪茄评分？</a></li>"
                + "<li><a href=\"/help/2.html\">交易遇到问题怎么办？</a></li></ul>"
                + "<p>没有找到答案？点右上角“联系客服”。</p>"});
        PAGES.put("/help/1.html", new String[]{"如何发布雪茄评分？", "<p>在雪茄详情页点“评分”，填写各项得分与品鉴笔记后提交。</p>"});
        PAGES.put("/help/2.html", new String[]{"交易遇到问题怎么办？", "<p>在订单详情页申请退款或联系卖家；仍未解决可联系客服介入。</p>"});
        PAGES.put("/html/user_agreement.html", new String[]{"用户协议", "<p>欢迎使用雪茄客。使用本应用即表示您同意遵守本协议及相关法律法规。</p>"});
        PAGES.put("/html/user_disclaimer.html", new String[]{"免责声明", "<p>用户发布的内容仅代表其个人观点，与本平台无关。</p>"});
        PAGES.put("/html/auth_expert.php", new String[]{"达人认证", "<p>提交您的品鉴作品与资料，审核通过后获得达人标识。</p>"});
        PAGES.put("/html/auction_note.php", new String[]{"拍卖须知", "<p>出价后不可撤回；拍卖结束时最高出价者须在48小时内付款。</p>"});
        PAGES.put("/html/mapview.php", new String[]{"地图", "<p>酒吧位置</p>"});
        PAGES.put("/update/app-recommend/donghua.html", new String[]{"新版动画", "<h3>雪茄客新版上线</h3>"
                + "<script>JsCallback.callback('" + js("webIniShare", "", "", "雪茄客新版上线", share()) + "');</script>"
                + "<p><a href=\"javascript:JsCallback.callback('" + js("uid", "1", "", "雪茄客", "") + "')\">看看作者</a></p>"
                + "<p><a href=\"javascript:JsCallback.callback('" + js("webShowShare", "", "", "雪茄客新版上线", share()) + "')\">分享给好友</a></p>"});
    }

    /** The argument a page passes to JsCallback.callback (the route as the app's relates carry it; close=1 closes the page). */
    private static String js(String exectype, String execcmd, String contype, String title, String htmlShareData) {
        JsonObject o = new JsonObject();
        o.addProperty("exectype", exectype);
        o.addProperty("execcmd", execcmd);
        o.addProperty("contype", contype);
        o.addProperty("title", title);
        o.addProperty("htmlShareData", htmlShareData);
        if (exectype.equals("uid")) o.addProperty("close", "1");
        return o.toString().replace("'", "\\'");
    }

    private static String share() {
        JsonObject o = new JsonObject();
        o.addProperty("title", "雪茄客新版上线");
        o.addProperty("description", "全新界面，一起来看看");
        o.addProperty("url", "http://data.appsite.example/update/app-recommend/donghua.html");
        o.addProperty("litpic", "http://upload.mainsite.example/images/share_200x200.png");
        return o.toString();
    }

    /** {content type, body} of the page or APK at the path, or null. */
    static Object[] serve(String path) throws Exception {
        if (path.endsWith(".apk")) return new Object[]{"application/vnd.android.package-archive", apk()};
        String[] page = PAGES.get(path);
        if (page == null) return null;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + page[0] + "</title></head><body>" + page[1] + "</body></html>";
        return new Object[]{"text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
    }

    /** An APK-shaped file: a zip with a manifest and a dex entry, but unsigned (no package parser accepts it as this app). */
    static byte[] apk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write("<manifest package=\"com.yzl.ciger\"/>".getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[64 * 1024]);
        zip.close();
        return out.toByteArray();
    }
}
