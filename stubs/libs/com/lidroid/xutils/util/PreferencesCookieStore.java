// Stand-in for xUtils 2 (not served by any registry): cookies kept by name in SharedPreferences, so a login
// session survives restarts. HttpUtils sends all of them and stores the ones servers set.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpCookie;
import java.util.Map;

public class PreferencesCookieStore {
    private final SharedPreferences prefs;

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    /** An expired cookie (e.g. Max-Age=0 from a logout) removes the stored one of that name. */
    public void addCookie(HttpCookie cookie) {
        if (cookie.hasExpired()) {
            prefs.edit().remove(cookie.getName()).apply();
        } else {
            prefs.edit().putString(cookie.getName(), cookie.getValue()).apply();
        }
    }

    /** Value for a Cookie request header, empty when none is stored. */
    public String getCookieHeader() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (sb.length() > 0) sb.append("; ");
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
