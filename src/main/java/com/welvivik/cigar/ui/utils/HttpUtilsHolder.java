/*
 * Keeps one lazily created HttpUtils for all callers, so cookie store, timeout and cache settings
 * applied to it affect every later request.
 */
package com.welvivik.cigar.ui.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

public class HttpUtilsHolder {
    private static HttpUtils httpUtils;

    public static void setCookieStore(PreferencesCookieStore cookieStore){
        getHttpUtils().configCookieStore(cookieStore);
    }

    public static HttpUtils getHttpUtils(){
        if(httpUtils==null){
            httpUtils=new HttpUtils();
        }
        return httpUtils;
    }

    public static void clearCookies(){
        getHttpUtils().configCookieStore(null);
    }
}
