/*
 * Small URL helpers: bare paths get the upload host prefixed, token-bearing URLs are accepted only
 * on a fixed host list, the token parameter can be rewritten, and string resources are formatted
 * by name. No state is kept between calls.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.net.Uri;

import lib.text.format.StringResources;

public class UrlHelper {

    
    public static final String formatString(Context context, String stringName, Object[] formatArgs) {
        return StringResources.format(context, stringName, formatArgs);
    }


    public static final  String toAbsoluteUrl(Context context, String url) {

        if (StringUtils.isEmpty(url)) {
            return url;
        } else {
            // Any occurrence of "http" leaves the URL unchanged, not only a leading scheme;
            // otherwise the path is appended to the upload host, so "a.jpg" becomes that host plus
            // "a.jpg".
            int pos = url.indexOf("http");
            if (pos < 0) {
                url = "http://upload.mainsite.example/" + url;
            }
            return url;
        }
    }

    // True only for URLs that carry a token and point at one of the app's own hosts
    public static final  boolean isShopUrl(Context context, String url) {
        // A host must equal one entry exactly, ignoring case, so subdomains of these hosts are
        // rejected.
        String[] shopDomains = new String[] { 
                "data.mainsite.example", 
                "sdata.mainsite.example", 
                "www.mainsite.example", 
                "sdata.othersite.example",
                "data.othersite.example",
                "www.othersite.example"
                };

        if (StringUtils.isEmpty(url)) {
            return false;
        } else {
            int p = url.indexOf("token=");
            if (p <= -1) {
                return false;
            } else {

                String host = getUrlHost(url);
                if (host == null) {
                    return false;
                }
                for (int i = 0; i < shopDomains.length; i++) {
                    if (shopDomains[i].equalsIgnoreCase(host)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Returns null when the URL has no authority or its authority contains a backslash, which
     * makes isShopUrl reject it.
     */
    private static String getUrlHost(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        if (authority == null || authority.indexOf('\\') > -1) {
            return null;
        }
        return uri.getHost();
    }

    public static final  String appendToken(Context context, String url, String token) {

        if (StringUtils.isEmpty(url)) {
            return url;
        } else {
            // Every "token=" is deleted and "&token=" plus the new token is appended; a URL
            // without "token=" comes back unchanged. For example, "p?token=" with token abc
            // becomes "p?&token=abc".
            int p = url.indexOf("token=");
            if (p <= -1) {
                return url;
            } else {
                url = url.replace("token=", "");
                return url + "&token=" + token;
            }
        }
    }
}
