// Stand-in for xUtils 2 (not served by any registry): one HttpUtils request, run on a background thread with
// HttpURLConnection; the callbacks are posted to the main thread. cancel() stops it and drops pending callbacks.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpHandler<T> implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** GET results by URL: {result, expiry time in ms}. */
    private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callback;
    private final int connectTimeout;
    private final int soTimeout;
    private final long cacheExpiry;
    private final PreferencesCookieStore cookieStore;
    private volatile boolean cancelled;

    public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callback,
                       int connectTimeout, int soTimeout, long cacheExpiry, PreferencesCookieStore cookieStore) {
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new RequestParams();
        this.callback = callback;
        this.connectTimeout = connectTimeout;
        this.soTimeout = soTimeout;
        this.cacheExpiry = cacheExpiry;
        this.cookieStore = cookieStore;
    }

    /**
     * This stub only sets a flag: the open connection is not aborted and no onCancelled callback
     * is made. In xUtils, cancelling aborts the request and calls the callback's onCancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) return;
        post(new Runnable() {
            public void run() {
                callback.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            String fullUrl = url;
            if (!params.queryParams.isEmpty()) {
                fullUrl += (url.indexOf('?') < 0 ? "?" : "&") + RequestParams.encode(params.queryParams);
            }
            if (method == HttpMethod.GET) {
                String cached = cached(fullUrl);
                if (cached != null) {
                    success(cached);
                    return;
                }
            }
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setRequestMethod(method.name());
            // Every stored cookie is sent to every host, with no domain or path matching. xUtils,
            // through HttpClient's cookie handling, sends only the cookies that match the request.
            if (cookieStore != null) {
                String cookies = cookieStore.getCookieHeader();
                if (cookies.length() > 0) conn.setRequestProperty("Cookie", cookies);
            }
            if (method != HttpMethod.GET) writeBody(conn);

            int status = conn.getResponseCode();
            if (cookieStore != null) {
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                    if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;
                    for (String value : header.getValue()) {
                        for (HttpCookie cookie : HttpCookie.parse(value)) cookieStore.addCookie(cookie);
                    }
                }
            }
            if (status >= 300) {
                // The status code exists here only inside the message text. xUtils's HttpException
                // also carries it as a code that getExceptionCode() returns.
                final HttpException error = new HttpException(status + " " + conn.getResponseMessage());
                failure(error);
                return;
            }
            InputStream in = conn.getInputStream();
            long total = conn.getContentLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                loading(total, out.size(), false);
            }
            in.close();
            if (cancelled) return;
            String result = out.toString("UTF-8");
            if (method == HttpMethod.GET && cacheExpiry > 0) {
                synchronized (CACHE) {
                    CACHE.put(fullUrl, new Object[]{result, System.currentTimeMillis() + cacheExpiry});
                }
            }
            success(result);
        } catch (Exception e) {
            failure(new HttpException(e));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String cached(String fullUrl) {
        synchronized (CACHE) {
            Object[] entry = CACHE.get(fullUrl);
            if (entry == null) return null;
            if ((Long) entry[1] > System.currentTimeMillis()) return (String) entry[0];
            CACHE.remove(fullUrl);
            return null;
        }
    }

    /** Form-encoded body, or multipart/form-data when files were added; an empty body when there are no parameters. */
    private void writeBody(HttpURLConnection conn) throws Exception {
        List<Object> pieces = new ArrayList<Object>(); // byte[] or File, written in order
        if (params.fileParams.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            pieces.add(RequestParams.encode(params.bodyParams).getBytes("UTF-8"));
        } else {
            String boundary = "----xUtilsBoundary" + System.currentTimeMillis();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (String[] p : params.bodyParams) {
                pieces.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (p[1] != null ? p[1] : "") + "\r\n").getBytes("UTF-8"));
            }
            for (Object[] f : params.fileParams) {
                File file = (File) f[1];
                pieces.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (f[2] != null ? f[2] : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
                pieces.add(file);
                pieces.add("\r\n".getBytes("UTF-8"));
            }
            pieces.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        long total = 0;
        for (Object piece : pieces) total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode((int) total);
        OutputStream out = conn.getOutputStream();
        long current = 0;
        byte[] buf = new byte[64 * 1024];
        for (Object piece : pieces) {
            if (cancelled) break;
            if (piece instanceof File) {
                InputStream in = new FileInputStream((File) piece);
                try {
                    for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        current += n;
                        loading(total, current, true);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write((byte[]) piece);
                current += ((byte[]) piece).length;
            }
        }
        out.close();
    }

    private void loading(final long total, final long current, final boolean isUploading) {
        post(new Runnable() {
            public void run() {
                callback.onLoading(total, current, isUploading);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void success(final String result) {
        post(new Runnable() {
            public void run() {
                callback.onSuccess(new ResponseInfo<T>((T) result));
            }
        });
    }

    private void failure(final HttpException error) {
        post(new Runnable() {
            public void run() {
                callback.onFailure(error, error.getMessage());
            }
        });
    }

    /** Runs r on the main thread unless the request has been cancelled by then. */
    private void post(final Runnable r) {
        MAIN.post(new Runnable() {
            public void run() {
                if (!cancelled) r.run();
            }
        });
    }
}
