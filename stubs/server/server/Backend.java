// The backend stand-in (stubs/server): a small working replacement for the app's server, which can't be had.
// It answers /app/<script>.php?action=... and /update/update.php from an in-memory store seeded from the seed/*.json files
// beside it (Store), serves the seed's images (/images/<name>, PNGs drawn here) and the uploads (/uploads/<name>),
// and stands in for the SMS gateway too (codes kept per phone, printed, read by tests with lastSms).
// Binds 127.0.0.1:80 and :443 (https, keystore target/keys/server.p12 made by tools/keys.sh); the test JVM maps every
// host name the app names to 127.0.0.1 (stubs/server/hosts).
// Properties: -Dport=80 -Dsslport=443 (0: no https) -Dbackend.keystore=target/keys/server.p12
// -Dbackend.seed=stubs/server/seed (paths relative to the project root, where Maven runs).
// Run alone from the project root: java -Dport=8080 -Dsslport=8443 -cp <test class path> server.Backend
// Tests: Backend b = Backend.start(); ... b.lastSms(phone), b.tokenFor(name), b.store ...; b.stop().
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static Backend running;

    public final Store store;
    final KeyPair rsa; // servertime.php hands out the public key; ekey is encrypted with it
    private final Map<String, Script> scripts = new LinkedHashMap<String, Script>();
    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
    private ExecutorService executor;

    /** Starts the stand-in once (later calls return the running one). */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                Backend b = new Backend();
                b.listen(Integer.getInteger("port", 80), Integer.getInteger("sslport", 443));
                running = b;
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join(); // the server threads are daemons
    }

    public void stop() {
        synchronized (Backend.class) {
            for (ServerSocket s : sockets) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            executor.shutdownNow();
            if (running == this) running = null;
        }
    }

    /** The SMS code last sent to the phone (null if none). */
    public String lastSms(String phone) {
        synchronized (store) {
            String[] sent = store.smsCodes.get(phone);
            return sent == null ? null : sent[0];
        }
    }

    /** Logs the user (nickname or phone) in as the login actions do and returns his token. */
    public String tokenFor(String loginname) {
        synchronized (store) {
            return store.issueToken(Store.num(store.userByLogin(loginname), "id"));
        }
    }

    /** The user record (nickname or phone) as member.php getinfo returns it to him. */
    public JsonObject userJson(String loginname) {
        synchronized (store) {
            JsonObject u = store.userByLogin(loginname);
            return store.userView(u, u);
        }
    }

    private Backend() throws Exception {
        int port = Integer.getInteger("port", 80);
        String base = "http://upload.mainsite.example" + (port == 80 ? "" : ":" + port);
        store = new Store(Paths.get(System.getProperty("backend.seed", "stubs/server/seed")), base);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        rsa = gen.generateKeyPair();
        for (Script s : new Script[]{
                new StartScript(this), new UpdateScript(this), new ActionScript(this), new ServerTimeScript(this),
                new AddressScript(this), new AppraiseScript(this), new ShippingScript(this),
                new DistrictScript(this),
                new SignScript(this), new SendSmsScript(this), new UpfileScript(this), new ConlistScript(this),
                new ZixunScript(this), new BaikeScript(this), new SundryScript(this), new CouponScript(this),
                new MemberScript(this), new ContentScript(this), new MessageScript(this), new OrderScript(this),
                new AuctionScript(this), new FlashbuyScript(this), new ShopcartScript(this), new BarScript(this),
                new UserRelationScript(this), new ChatScript(this), new TopicScript(this), new AccountScript(this),
                new PayScript(this), new IntegralScript(this), new SigninScript(this),
                new FeedbackScript(this)}) {
            scripts.put(s.path, s);
        }
    }

    private void listen(int port, int sslport) throws Exception {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serve(new ServerSocket(port, 50, loopback));
        Path keystore = Paths.get(System.getProperty("backend.keystore", "target/keys/server.p12"));
        boolean tls = sslport > 0 && Files.exists(keystore);
        if (tls) serve(sslContext(keystore).getServerSocketFactory().createServerSocket(sslport, 50, loopback));
        log("listening on 127.0.0.1:" + port + (tls ? " and https 127.0.0.1:" + sslport : " (no https: " + keystore + " missing)"));
    }

    /** Robolectric puts Conscrypt first among the providers; the JDK's own TLS server then fails, so use Conscrypt's. */
    private static SSLContext sslContext(Path keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore.toFile());
        ks.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- HTTP: one request per connection (answered with Connection: close). Plain sockets rather than the JDK's
    // HttpServer, which refuses a request line with raw UTF-8 bytes (400): the app's literal URLs carry Chinese query
    // values unencoded (cate=实时资讯, region=古巴) and the JDK's HttpURLConnection sends them as raw bytes, which a real
    // PHP server takes.

    private void serve(final ServerSocket server) {
        sockets.add(server);
        executor.execute(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    executor.execute(() -> exchange(s));
                } catch (IOException e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        });
    }

    private void exchange(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            Map<String, String> headers = new HashMap<String, String>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            Object[] reply = respond(new Req(line[0], line[1], headers, readBody(in, headers)));
            byte[] body = (byte[]) reply[2];
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply[0] + (reply[0].equals(200) ? " OK" : " Error") + "\r\nContent-Type: " + reply[1]
                    + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            if (!(e instanceof SocketTimeoutException)) e.printStackTrace();
        }
    }

    /** A header line as Latin-1 (bytes kept as they are), without its CRLF; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                copy(in, body, n);
                readLine(in);
            }
            while (!readLine(in).isEmpty()) ; // trailers
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int got = in.read(buf, 0, Math.min(n, buf.length));
            if (got < 0) throw new EOFException();
            out.write(buf, 0, got);
            n -= got;
        }
    }

    /** {status code, content type, body} for the request. */
    private Object[] respond(Req r) {
        String json = "application/json; charset=utf-8";
        try {
            log(r.method + " " + r.host + r.path + (r.action().isEmpty() ? "" : " action=" + r.action()));
            if (r.path.startsWith("/images/")) return new Object[]{200, "image/png", png(r.path.substring(8))};
            if (r.path.startsWith("/uploads/")) {
                Req.Upload f;
                synchronized (store) {
                    f = store.files.get(r.path.substring(9));
                }
                return f == null ? new Object[]{404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)}
                        : new Object[]{200, f.contentType, f.bytes};
            }
            Object[] page = Pages.serve(r.path);
            if (page != null) return new Object[]{200, page[0], page[1]};
            Script s = scripts.get(r.path);
            if (s == null) return new Object[]{404, json, store.gson.toJson(Script.fail("no such script " + r.path)).getBytes(StandardCharsets.UTF_8)};
            JsonObject out;
            synchronized (store) {
                if (!r.str("keywords").isEmpty()) store.searched(r.str("keywords")); // for _sundry.php hotsearch
                out = s.dispatch(r);
            }
            return new Object[]{200, json, store.gson.toJson(out).getBytes(StandardCharsets.UTF_8)};
        } catch (Throwable e) {
            e.printStackTrace();
            return new Object[]{500, json, store.gson.toJson(Script.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8)};
        }
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** The edata of an encrypted request: ekey is the AES key RSA-encrypted with our public key, edata AES/ECB JSON (as the app's CryptoUtils/AesUtil). */
    JsonObject decrypt(Req r) throws Exception {
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] aesKey = rsaCipher.doFinal(Base64.getMimeDecoder().decode(r.str("ekey")));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        byte[] json = aes.doFinal(Base64.getMimeDecoder().decode(r.str("edata")));
        return new JsonParser().parse(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- images: a PNG drawn from the name (a "_<w>x<h>" in the name sets the size, else 400x300) ------------------

    static byte[] png(String name) throws Exception {
        int w = 400, h = 300;
        Matcher m = Pattern.compile("_(\\d+)x(\\d+)").matcher(name);
        if (m.find()) {
            w = Math.min(2000, Integer.parseInt(m.group(1)));
            h = Math.min(2000, Integer.parseInt(m.group(2)));
        }
        int hash = name.hashCode();
        int r0 = 60 + (hash & 0x7f), g0 = 40 + ((hash >> 8) & 0x7f), b0 = 30 + ((hash >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + 3 * w)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                int shade = 60 * (x + y) / (w + h); // a diagonal gradient, lighter towards the bottom right
                raw[i++] = (byte) Math.min(255, r0 + shade);
                raw[i++] = (byte) Math.min(255, g0 + shade);
                raw[i++] = (byte) Math.min(255, b0 + shade);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h);
        ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0); // 8-bit RGB
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
