/*
 * String helpers for URLs: host and path come from android.net.Uri, getPureUrl strips the query
 * and fragment, and getMimeType guesses a type from the path's last dot. isSameUrl compares two
 * URLs through getPureUrl, and getSuffix feeds getMimeType. The parsing helpers log any failure
 * and return the input unchanged.
 */
package com.tencent.weg.web.api.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

public class UrlUtil {
    private static final String TAG = "UrlUtil";

    public static String getDomain(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getHost();
        } catch (Throwable e) {
            WebLog.e(TAG, "get url domain failed", e);
            return url;
        }
    }

    /**
     * The suffix runs from the last '.' before any query or fragment to the end of the path.
     * ".css" and ".js" are mapped directly; other suffixes go to MimeTypeMap with the dot
     * stripped. A URL with no '.' gives null.
     */
    public static String getMimeType(String url) {
        String suffix = getSuffix(url);
        if (null == suffix) {
            return null;
        } else if (suffix.equals(".css")) {
            return "text/css";
        } else {
            return suffix.equals(".js") ? "application/javascript" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1));
        }
    }

    /**
     * Cuts at the first '#' and then at the '?'. For "/a/b?x=1#top", the fragment cut leaves
     * "/a/b?x=1" and the query cut leaves "/a/b". A null input is caught and returned as null.
     */
    public static String getPureUrl(String url) {
        try {
            String result = url;
            if (url.contains("#")) {
                result = url.substring(0, url.indexOf("#"));
            }

            if (result.contains("?")) {
                result = result.substring(0, url.indexOf("?"));
            }

            return result;
        } catch (Throwable e) {
            WebLog.e(TAG, "get pure url failed", e);
            return url;
        }
    }

    private static String getSuffix(String url) {
        if (null != url && !url.isEmpty()) {
            // The limit of 2 keeps only the part before the first '?' or '#', so "app.js?v=2"
            // yields ".js" as the suffix.
            url = url.split("[?#]", 2)[0];
            int index = url.lastIndexOf(46);
            return index == -1 ? null : url.substring(index);
        } else {
            return null;
        }
    }

    public static String getUrlPath(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getPath();
        } catch (Throwable e) {
            WebLog.e(TAG, "get url path failed", e);
            return url;
        }
    }

    public static boolean isResourceUrl(String url) {
        // A trailing slash marks a non-resource. Otherwise the path must contain a dot, so
        // "/static/app.js" counts as a resource and "/home" does not.
        if (url.endsWith("/")) {
            return false;
        } else {
            String path = getUrlPath(url);
            return path != null && path.contains(".");
        }
    }

    public static boolean isSameUrl(String url1, String url2) {
        String pureUrl1 = getPureUrl(url1);
        String pureUrl2 = getPureUrl(url2);
        return pureUrl1.equals(pureUrl2);
    }
}
