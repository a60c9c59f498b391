// Stand-in for xUtils 2 (not served by any registry): asynchronous HTTP over HttpURLConnection, three requests at
// a time on a background pool, callbacks on the main thread (see http.HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private int connectTimeout = 15000;
    private int soTimeout = 15000;
    private long cacheExpiry = 60000; // GET results are reused for this long; 0 turns it off
    private PreferencesCookieStore cookieStore;

    public void configTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    public void configDefaultHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    /** null stops sending and storing cookies. */
    public void configCookieStore(PreferencesCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack,
                connectTimeout, soTimeout, cacheExpiry, cookieStore);
        EXECUTOR.execute(handler);
        return handler;
    }
}
