/*
 * String helpers for comparing URLs, picking a MIME type from the file extension, and reading host
 * and path with Android's Uri; the offline resource manager uses the last three to find files and
 * label responses.
 */
package com.tencent.weg.web.base.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.tencent.weg.web.api.util.WebLog;

public class UrlUtil {

    private static final String TAG = "UrlUtil";

    public static boolean isSameUrl(String url1, String url2) {
        // Compares with query and fragment removed, so "a/b?x=1" and "a/b#top" count as the same.
        return getPureUrl(url1).equals(getPureUrl(url2));
    }

    public static String getMimeType(String url) {
        String suffix = getSuffix(url);
        if (suffix == null) {
            return null;
        }
        String mimeType;
        if (suffix.equals(".css")) {
            mimeType = "text/css";
        } else if (suffix.equals(".js")) {
            mimeType = "application/javascript";
        } else {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1));
        }
        return mimeType;
    }

    private static String getSuffix(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Cutting at the first "?" or "#" keeps a dot inside the query from being taken as the
        // extension.
        url = url.split("[?#]", 2)[0];
        int suffixIndex = url.lastIndexOf('.');
        if (suffixIndex == -1) {
            return null;
        }
        return url.substring(suffixIndex);
    }

    public static String getDomain(String url) {
        try {
            return Uri.parse(url).getHost();
        } catch (Throwable e) {
            WebLog.e(TAG, "get url domain failed", e);
            // On a parse failure the whole input is returned as the domain; getUrlPath does the
            // same for the path.
            return url;
        }
    }

    public static String getUrlPath(String url) {
        try {
            return Uri.parse(url).getPath();
        } catch (Throwable e) {
            WebLog.e(TAG, "get url path failed", e);
            return url;
        }
    }

    public static String getPureUrl(String url) {
        String result = url;
        try {
            // 1.删掉#后面部分
            if (url.contains("#")) {
                // e.g. "a/b?x=1#top" becomes "a/b?x=1" here and "a/b" after the next step.
                result = url.substring(0, url.indexOf("#"));
            }
            // 2.删掉?及其后面部分
            if (result.contains("?")) {
                result = result.substring(0, url.indexOf("?"));
            }
            return result;
        } catch (Throwable e) {
            WebLog.e(TAG, "get pure url failed", e);
            return result;
        }
    }
}
