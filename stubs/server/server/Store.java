// The backend stand-in's in-memory store (stubs/server): tables of JSON records seeded from seed/*.json, the login
// tokens, the SMS codes it "sends", the uploaded files, and the views that turn records into what the app reads.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class Store {
    public static final int PAGE_SIZE = 10;
    public static final int TOKEN_DAYS = 30;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Seed arrays become tables (users, content, brands, bars, follows, ...); seed objects are single settings (start, update, ...). */
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
    final Map<String, JsonObject> settings = new LinkedHashMap<String, JsonObject>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();       // token -> user id
    final Map<String, String[]> smsCodes = new HashMap<String, String[]>();  // phone -> {code, action, sent at (s)}
    final Map<String, Req.Upload> files = new HashMap<String, Req.Upload>(); // uploads/<name> -> file
    final String base; // absolute URL prefix of the images and uploads served back
    private final SecureRandom random = new SecureRandom();

    /** Every *.json file of the seed folder, in name order (one per area); rows of a table named in several files add up. */
    Store(Path seedDir, String base) throws Exception {
        this.base = base;
        long now = now();
        List<Path> seeds = new ArrayList<Path>();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(seedDir, "*.json")) {
            for (Path p : dir) seeds.add(p);
        }
        Collections.sort(seeds);
        for (Path seed : seeds) {
            Reader in = new InputStreamReader(Files.newInputStream(seed), StandardCharsets.UTF_8);
            JsonObject root = new JsonParser().parse(in).getAsJsonObject();
            in.close();
            for (Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getKey().startsWith("_")) continue;
                JsonElement v = prepare(e.getValue(), null, now);
                if (v.isJsonArray()) {
                    if (!tables.containsKey(e.getKey())) tables.put(e.getKey(), new ArrayList<JsonObject>());
                    for (JsonElement row : v.getAsJsonArray()) tables.get(e.getKey()).add(row.getAsJsonObject());
                } else {
                    settings.put(e.getKey(), v.getAsJsonObject());
                }
            }
        }
        for (JsonObject u : table("users")) giveInviteCode(u);
    }

    /** Seed conventions: "/images/.." and "/uploads/.." become absolute URLs; a time field (name ends in "time"/"Time") <= 0, or
     *  positive below 10^8 (a future one), means now plus that many seconds. */
    private JsonElement prepare(JsonElement v, String key, long now) {
        if (v.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) o.add(e.getKey(), prepare(e.getValue(), e.getKey(), now));
            return o;
        }
        if (v.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : v.getAsJsonArray()) a.add(prepare(e, key, now));
            return a;
        }
        if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
            String s = v.getAsString();
            if (s.startsWith("/images/") || s.startsWith("/uploads/")) return new JsonPrimitive(base + s);
        }
        if (key != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()
                && (key.endsWith("time") || key.endsWith("Time")) && v.getAsLong() < 100000000L) {
            return new JsonPrimitive(now + v.getAsLong());
        }
        return v;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- tables -------------------------------------------------------------------------------------------------

    public List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<JsonObject>());
        return t;
    }

    public JsonObject setting(String name) {
        JsonObject o = settings.get(name);
        if (o == null) settings.put(name, o = new JsonObject());
        return o;
    }

    public JsonObject find(String table, int id) {
        for (JsonObject o : table(table)) if (num(o, "id") == id) return o;
        return null;
    }

    public List<JsonObject> select(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : table(table)) if (p.test(o)) out.add(o);
        return out;
    }

    public int count(String table, Predicate<JsonObject> p) {
        return select(table, p).size();
    }

    /** Adds the row with the next free id (unless it has one) and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            int max = 0;
            for (JsonObject o : table(table)) max = Math.max(max, num(o, "id"));
            row.addProperty("id", max + 1);
        }
        if (table.equals("users")) giveInviteCode(row);
        table(table).add(row);
        return row;
    }

    public static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Sorts descending by the numeric keys in turn. */
    static void sortDesc(List<JsonObject> rows, final String... keys) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                for (String k : keys) {
                    int c = Double.compare(dbl(b, k), dbl(a, k));
                    if (c != 0) return c;
                }
                return 0;
            }
        });
    }

    /** A page (from 1) of the items as the list screens read it: {status, list, maxpage}. */
    public JsonObject page(List<? extends JsonElement> items, int page) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        JsonArray list = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < items.size() && i < from + PAGE_SIZE; i++) list.add(items.get(i));
        out.add("list", list);
        out.addProperty("maxpage", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return out;
    }

    // ---- users and tokens ---------------------------------------------------------------------------------------

    public JsonObject user(int id) {
        return find("users", id);
    }

    /** A user by nickname or phone (the login name). */
    public JsonObject userByLogin(String name) {
        if (name == null || name.isEmpty()) return null;
        for (JsonObject u : table("users")) if (name.equals(str(u, "nickname")) || name.equals(str(u, "phone"))) return u;
        return null;
    }

    public JsonObject userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (JsonObject u : table("users")) if (phone.equals(str(u, "phone"))) return u;
        return null;
    }

    /** Every user has an invite code: the seed's, else CIGAR and his id. */
    private static void giveInviteCode(JsonObject u) {
        if (!u.has("invitecode")) u.addProperty("invitecode", "CIGAR" + num(u, "id"));
    }

    /** The data of a level (vip_level_data): the row of "levels" with the highest level up to it. */
    JsonObject levelData(int level) {
        JsonObject row = new JsonObject();
        for (JsonObject l : table("levels")) if (num(l, "level") <= level && num(l, "level") >= num(row, "level")) row = l;
        JsonObject o = row.deepCopy();
        o.remove("level");
        return o;
    }

    public String issueToken(int uid) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, uid);
        return token;
    }

    public JsonObject userByToken(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        return uid == null ? null : user(uid);
    }

    public boolean follows(int uid, int touid) {
        for (JsonObject f : table("follows")) if (num(f, "uid") == uid && num(f, "touid") == touid) return true;
        return false;
    }

    /** The profile as member.php getinfo and the login actions send it; the private parts only to the user himself. */
    static final String[] MSG_SET_KEYS = {"receiveMsg", "comment", "chat", "praise", "follow"};

    /** A user's message options until he changes one: all on. */
    static JsonObject defaultMsgSet() {
        JsonObject o = new JsonObject();
        for (String k : MSG_SET_KEYS) o.addProperty(k, 1);
        return o;
    }

    public JsonObject userView(JsonObject u, JsonObject viewer) {
        final int id = num(u, "id");
        boolean self = viewer != null && num(viewer, "id") == id;
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("pay_password");
        o.remove("devicetoken");
        o.addProperty("password", str(u, "password").isEmpty() ? 0 : 1);
        o.addProperty("pay_pwd", str(u, "pay_password").isEmpty() ? 0 : 1);
        if (!o.has("vip_level")) o.addProperty("vip_level", 0);
        o.add("vip_level_data", levelData(num(o, "vip_level")));
        if (!o.has("msgSet")) o.add("msgSet", defaultMsgSet());
        if (!o.has("phone_find")) o.addProperty("phone_find", 1);
        o.addProperty("statusSend", count("content", c -> num(c, "uid") == id && num(c, "contype") == 1));
        o.addProperty("statusSendGoods", count("content", c -> num(c, "uid") == id && num(c, "contype") == 2));
        o.addProperty("statusFocus", count("follows", f -> num(f, "uid") == id));
        o.addProperty("statusFans", count("follows", f -> num(f, "touid") == id));
        o.addProperty("statusCollect", count("favs", f -> num(f, "uid") == id));
        o.addProperty("statusLikes", count("praises", p -> num(p, "uid") == id));
        o.addProperty("statusLikeds", count("praises", p -> { JsonObject c = find("content", num(p, "cid")); return c != null && num(c, "uid") == id; }));
        o.addProperty("statusComment", count("comments", c -> num(c, "uid") == id));
        o.addProperty("statusLastSee", count("history", h -> num(h, "uid") == id));
        o.addProperty("isFocus", viewer != null && follows(num(viewer, "id"), id) ? 1 : 0);
        if (!self) {
            for (String k : new String[]{"phone", "money", "frozen_money", "integral", "realname", "invitecode"}) o.remove(k);
        }
        return o;
    }

    /** A user as other records show him (userData, list rows). */
    public JsonObject relation(JsonObject u, JsonObject viewer) {
        JsonObject o = new JsonObject();
        int id = num(u, "id");
        o.addProperty("id", id);
        o.addProperty("uid", id);
        for (String k : new String[]{"nickname", "avatar", "signature", "auth_title"}) o.addProperty(k, str(u, k));
        o.addProperty("vip_level", num(u, "vip_level"));
        o.addProperty("auth_expert", num(u, "auth_expert"));
        o.addProperty("isFocus", viewer != null && follows(num(viewer, "id"), id) ? 1 : 0);
        return o;
    }

    // ---- content --------------------------------------------------------------------------------------------------

    /** A content record (post, trade, cigar, news, ...) as the lists and details read it. */
    public JsonObject contentView(JsonObject c, JsonObject viewer) {
        final int cid = num(c, "id");
        int me = viewer == null ? 0 : num(viewer, "id");
        JsonObject o = c.deepCopy();
        JsonObject author = user(num(c, "uid"));
        o.add("userData", author == null ? new JsonObject() : relation(author, viewer));
        o.addProperty("nickname", str(author, "nickname"));
        o.addProperty("avatar", str(author, "avatar"));
        o.addProperty("vip_level", num(author, "vip_level"));
        List<JsonObject> praises = select("praises", p -> num(p, "cid") == cid && num(p, "commentid") == 0);
        List<JsonObject> comments = select("comments", m -> num(m, "cid") == cid);
        o.addProperty("praisetimes", praises.size());
        o.addProperty("reptimes", comments.size());
        o.addProperty("isPraise", any(praises, "uid", me) ? 1 : 0);
        o.addProperty("isFav", count("favs", f -> num(f, "cid") == cid && num(f, "uid") == me) > 0 ? 1 : 0);
        o.addProperty("isFocus", viewer != null && follows(me, num(c, "uid")) ? 1 : 0);
        JsonArray praiselist = new JsonArray();
        for (JsonObject p : praises) {
            JsonObject u = user(num(p, "uid"));
            if (u == null) continue;
            JsonObject e = new JsonObject();
            e.add("userData", relation(u, viewer));
            e.addProperty("posttime", num(p, "posttime"));
            praiselist.add(e);
        }
        o.add("praiselist", praiselist);
        JsonArray commentlist = new JsonArray();
        for (JsonObject m : comments) {
            JsonObject e = m.deepCopy();
            JsonObject u = user(num(m, "uid"));
            e.addProperty("nickname", str(u, "nickname"));
            e.add("userData", u == null ? new JsonObject() : relation(u, viewer));
            commentlist.add(e);
        }
        o.add("commentlist", commentlist);
        JsonArray imgs = o.has("imgdatalist") ? o.getAsJsonArray("imgdatalist") : new JsonArray();
        if (!o.has("imglist")) {
            JsonArray imglist = new JsonArray();
            for (JsonElement i : imgs) imglist.add(str(i.getAsJsonObject(), "filepath"));
            o.add("imglist", imglist);
        }
        o.addProperty("imgnum", imgs.size());
        o.addProperty("isimg", imgs.size() > 0 ? 1 : 0);
        if (!o.has("litpic") && imgs.size() > 0) o.addProperty("litpic", str(imgs.get(0).getAsJsonObject(), "filepath"));
        return o;
    }

    private static boolean any(List<JsonObject> rows, String key, int value) {
        for (JsonObject r : rows) if (num(r, key) == value) return true;
        return false;
    }

    public JsonArray contentViews(List<JsonObject> rows, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject c : rows) a.add(contentView(c, viewer));
        return a;
    }

    public static List<JsonElement> asList(JsonArray a) {
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (JsonElement e : a) l.add(e);
        return l;
    }

    /** A picture as the records keep it: its URL, and the width and height read from the uploaded file (0 when it is none). */
    JsonObject image(String url) {
        JsonObject img = new JsonObject();
        img.addProperty("filepath", url);
        Req.Upload f = files.get(url.substring(url.lastIndexOf('/') + 1));
        BufferedImage b = null;
        try {
            b = f == null ? null : ImageIO.read(new ByteArrayInputStream(f.bytes));
        } catch (IOException e) {
        }
        img.addProperty("imgwidth", b == null ? 0 : b.getWidth());
        img.addProperty("imgheight", b == null ? 0 : b.getHeight());
        return img;
    }

    /** Counts a search word (the hot search list). */
    void searched(String keyword) {
        for (JsonObject h : table("hotsearch")) {
            if (keyword.equals(str(h, "keyword"))) {
                h.addProperty("times", num(h, "times") + 1);
                return;
            }
        }
        JsonObject h = new JsonObject();
        h.addProperty("keyword", keyword);
        h.addProperty("times", 1);
        insert("hotsearch", h);
    }

    // ---- SMS codes ----------------------------------------------------------------------------------------------

    String sendSms(String phone, String action) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, action, String.valueOf(now())});
        return code;
    }

    /** The code last sent to the phone is good for 10 minutes. */
    public boolean checkSms(String phone, String code) {
        String[] sent = smsCodes.get(phone);
        return sent != null && sent[0].equals(code) && now() - Long.parseLong(sent[2]) <= 600;
    }
}
