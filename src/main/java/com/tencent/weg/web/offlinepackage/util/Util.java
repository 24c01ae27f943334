/*
 * Static helpers for the offline-package code: splitting URL strings (cutting fragment and query,
 * extension, file name, path, query parameters), mapping between extensions, URLs and MIME types
 * through Android's MimeTypeMap, a short MD5 prefix, process checks and task scheduling.
 * getPureUrl feeds getExtensions, and getUrlPath feeds isResourceUrl. All scheduling shares one
 * thread pool and one Handler on the main looper, and delayed async tasks wait on that Handler
 * before moving to the pool. The process name is cached in a static field after the first lookup
 * that finds it.
 */
package com.tencent.weg.web.offlinepackage.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.core.OfflinePackageService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    private static final String TAG = "UrlUtil";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * The queue is unbounded, so once the core threads are busy, new tasks wait in the queue and
     * the pool stays at CPU_COUNT * 2 threads; with 4 cores that is 8 threads, and the maximum of
     * 16 is not reached.
     */
    private static final ThreadPoolExecutor sThreadPoolExecutor =
            new ThreadPoolExecutor(CPU_COUNT * 2, CPU_COUNT * 4, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.CallerRunsPolicy());

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached result of getProcessName; it stays null until a lookup finds the current pid.
     */
    private static String processName;

    /**
     * The javascript type is answered before MimeTypeMap is asked; for a type the map does not
     * know, the map's null is returned.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        if (Objects.equals(mimeType, "application/javascript")) {
            return "js";
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }


    public static String getExtensions(String url) {
        String pureUrl = getPureUrl(url);
        if (pureUrl.contains(".")) {
            String[] split = pureUrl.split("\\.");
            if (split.length > 1) {
                return split[split.length - 1];
            }
        }
        return "";
    }
    
    /**
     * @return the first 10 hex characters of the MD5 digest of value
     */
    public static String getMd5(String value) {
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(value.getBytes());
            byte[] m = md5.digest();
            StringBuilder builder = new StringBuilder();
            // 0xff & b turns a signed byte into 0..255 (-1 becomes 255, "ff"), and a one-digit
            // value such as 0x0a ("a") gets a leading '0', so the 16-byte digest always makes 32
            // characters before the first 10 are kept.
            for (byte b : m) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            OfflinePackageLog.e(TAG, "get md5 failed, value=" + value, e);
        }
        return "";
    }

    public static String getMimeTypeFromExtension(String extension) {
        String temp = extension;
        // Strips one leading dot, so ".png" and "png" give the same lookup; null goes to the map
        // as is.
        if (extension != null && extension.startsWith(".")) {
            temp = extension.substring(1);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(temp);
    }

    public static String getMimeTypeFromUrl(final String url) {
        try {
            // The ".js" check comes first and matches the special case in
            // getExtensionFromMimeType. An extension the map does not know makes it return null,
            // and that null is returned; the octet-stream default is reached only when
            // getFileExtensionFromUrl gives null or a call throws, as it does for a null url.
            if (url.endsWith(".js")) {
                return "application/javascript";
            }
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
            if (fileExtensionFromUrl != null) {
                return MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileExtensionFromUrl);
            }
        } catch (Throwable e) {
            OfflinePackageLog.e(TAG, "get mimeType from url failed", e);
        }
        return "application/octet-stream";
    }

    /**
     * Answers from the cache when it is set; otherwise it scans the running processes for this
     * pid. A null context, no match or an exception returns "" and leaves the cache unset, so the
     * next call tries again.
     */
    public static String getProcessName(Context context) {
        try {
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            int pid = android.os.Process.myPid();
            if (context == null) {
                return "";
            }
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        return processName;
                    }
                }
            }
        } catch (Throwable e) {
            OfflinePackageLog.e(TAG, "get processName failed", e);
        }
        return "";
    }

    public static String getPureUrl(String url) {
        // A null url makes contains throw; the throw is caught and null is returned.
        try {
            // The fragment is cut first, at its first '#', so a '?' inside the fragment cannot
            // shorten the path. Example: "p.html?x=1#s?y" gives "p.html".
            if (url.contains("#")) {
                url = url.substring(0, url.indexOf("#"));
            }
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
        } catch (Throwable e) {
            OfflinePackageLog.e(TAG, "get pure url failed", e);
        }
        return url;
    }

    public static String getUrlFileName(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getLastPathSegment();
        } catch (Throwable e) {
            OfflinePackageLog.e(TAG, "get url file name failed", e);
        }
        return url;
    }

    /**
     * get url query parameter
     *
     * @param url  url
     * @param name parameter name
     * @return parameter value
     */
    public static String getUrlParameter(String url, String name) {
        // The name goes into the pattern as is, so regex characters in it keep their regex
        // meaning. The name must follow '#', '&' or '?', so "?ab=1" does not match "b"; the first
        // match wins and the value is not decoded. Example: "p?a=1&b=2#b=3" with "b" gives "2".
        Pattern p = Pattern.compile("[#&?]" + name + "=([^&]*)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    public static Map<String, String> getUrlParams(String url) {
        try {
            Uri uri = Uri.parse(url);
            Map<String, String> params = new HashMap<>();
            // For a repeated key getQueryParameter gives its first value. An opaque URI such as
            // "mailto:x" makes getQueryParameterNames throw, and null is returned.
            for (String key : uri.getQueryParameterNames()) {
                params.put(key, uri.getQueryParameter(key));
            }
            return params;
        } catch (Throwable e) {
            OfflinePackageLog.e(TAG, "get url params failed", e);
        }
        return null;
    }

    public static String getUrlPath(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getPath();
        } catch (Throwable e) {
            OfflinePackageLog.e(TAG, "get url path failed", e);
        }
        return url;
    }

    public static boolean isInMainProcess() {
        // The main process is the one named after the package; when the name lookup gives "", this
        // is false.
        return getProcessName(OfflinePackageSDK.globalContext)
                .equals(OfflinePackageSDK.globalContext.getPackageName());
    }

    public static boolean isInOfflinePackageProcess() {
        // True only when the SDK's global context is itself an OfflinePackageService instance.
        return OfflinePackageSDK.globalContext instanceof OfflinePackageService;
    }

    public static boolean isResourceUrl(String url) {
        if (url.endsWith("/")) {
            return false;
        }
        String path = Util.getUrlPath(url);
        return path.contains(".");
    }

    /**
     * run task on async thread
     *
     * @param runnable task
     */
    public static void runOnAsyncThread(Runnable runnable) {
        sThreadPoolExecutor.execute(runnable);
    }

    /**
     * run task on async thread delayed
     *
     * @param runnable       task
     * @param timeMillisPost time delayed
     */
    public static void runOnAsyncThreadDelay(long timeMillisPost, Runnable runnable) {
        // The delay runs on the main looper, so a busy main thread holds the task back; after the
        // delay the task goes to the pool and not to the main thread.
        mainHandler.postDelayed(() -> sThreadPoolExecutor.execute(runnable), timeMillisPost);
    }

    /**
     * run task on main thread
     *
     * @param runnable task
     */
    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * run task on main thread delayed
     *
     * @param runnable       task
     * @param timeMillisPost time delayed
     */
    public static void runOnMainThreadDelay(long timeMillisPost, Runnable runnable) {
        mainHandler.postDelayed(runnable, timeMillisPost);
    }

}
