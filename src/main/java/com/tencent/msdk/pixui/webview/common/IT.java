/*
 * Static helpers for the web view code: string emptiness checks, typed reads of one key from JSON
 * text with a fallback value, device and package lookups, storage folder choice, resource id
 * lookup, and bitmap loading and saving. Each JSON reader parses the whole string on every call;
 * MSDKPIXWebView.openUrl reads its embed flag through getJsonBoolean. queryBitmap reports through
 * an MSDKInnerCallback, passing decoded images to onNotify and an out-of-memory failure to
 * onResult.
 */
package com.tencent.msdk.pixui.webview.common;

import com.tencent.msdk.pelronix.webview.common.MSDKLog;
import com.tencent.msdk.pelronix.webview.common.MSDKPlatform;
import com.tencent.msdk.pelronix.webview.common.MSDKRet;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Patterns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IT {
    public static boolean isNonEmpty(String text) {
        return (text != null && text.length() > 0);
    }

    public static boolean isEmpty(String text) {
        return !isNonEmpty(text);
    }

    /**
     * Returns "" when the settings lookup throws; the value is logged either way.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
             androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            MSDKLog.e("getAndroidId with error: " + e.getMessage());
        }
        MSDKLog.d("androidId is :" + androidId);
        return androidId;
    }

    /**
     * Returns the package name read from this context's own PackageInfo, or "" for a null context
     * or a failed lookup.
     */
    public static String getAppName(Context context) {
        String pkName = "";

        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                pkName = packageInfo.packageName;
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }
        }

        return pkName;
    }

    /**
     * All three arguments are ignored; the result is always the same fixed string.
     */
    public static String getConfigChannelID(String mConfigChannelIDSuffix, boolean isTestEnvSet,
                                            boolean debug) {
        String configChannelID = "00000000";
        return configChannelID;
    }

    /**
     * Returns defaultValue when json is null or empty, when the key is absent, or when parsing or
     * conversion throws JSONException. getInt also converts numeric strings and doubles, so
     * {"n":"5"} gives 5 and {"n":2.9} gives 2.
     */
    public static int getJsonInt(String json, String key, int defaultValue) {
        if (isEmpty(json)) {
            return defaultValue;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {
                return jsonObject.getInt(key);
            }
        } catch (JSONException e) {
            MSDKLog.d(e.getMessage());
        }

        return defaultValue;
    }

    /**
     * Same fallback rules as getJsonInt, read with getLong.
     */
    public static long getJsonLong(String json, String key, long defaultValue) {
        if (isEmpty(json)) {
            return defaultValue;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {
                return jsonObject.getLong(key);
            }
        } catch (JSONException e) {
            MSDKLog.d(e.getMessage());
        }

        return defaultValue;
    }

    /**
     * Same fallback rules; getBoolean also accepts the strings "true" and "false" in any case, so
     * {"isEmbedWebView":"TRUE"} gives true, while a value such as 1 throws and yields
     * defaultValue.
     */
    public static boolean getJsonBoolean(String json, String key, boolean defaultValue) {
        if (isEmpty(json)) {
            return defaultValue;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {
                return jsonObject.getBoolean(key);
            }
        } catch (JSONException e) {
            MSDKLog.d(e.getMessage());
        }

        return defaultValue;
    }

    /**
     * Same fallback rules; getString turns non-string values into text, so {"k":3} gives "3".
     */
    public static String getJsonString(String json, String key, String defaultValue) {
        if (isEmpty(json)) {
            return defaultValue;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {
                return jsonObject.getString(key);
            }
        } catch (JSONException e) {
            MSDKLog.d(e.getMessage());
        }

        return defaultValue;
    }

    public static File getStoragePath(Context context, String folder) {
        File path;
        // External app-specific storage is used when media is mounted or the external storage is
        // not removable, and getExternalFilesDir can return null there. Otherwise a folder under
        // internal storage is made with mkdir, which creates only one level; a failure is only
        // logged.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            path = context.getExternalFilesDir(folder);
        } else {
            path = new File(context.getFilesDir(), folder);
            if (!path.exists() && !path.mkdir()) {
                MSDKLog.d("make dir " + folder + " failed.");
            }
        }
        return path;
    }

    public static int loadIdByResource(Resources res, String name, String type, String pkg) {
        int id = res.getIdentifier(name, type, pkg);
        // getIdentifier returns 0 when nothing matches; the stack trace is printed but nothing is
        // thrown, and the caller gets 0.
        if (id == 0) {
            new Exception(String.format("Resources %s [type = %s, pkg = %s] is not found", name, type, pkg)).printStackTrace();
        }
        return id;
    }

    /**
     * 批量加载bitmap图片
     *
     * @param callback            返回图片HashMap数据
     * @param bitmapPaths         图片的路径列表
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String ...bitmapPaths) {
        MSDKLog.d("[ " + callback.getInvokeSeqId() + " ] path : " + Arrays.deepToString(bitmapPaths));
        try {
            int arraySize = bitmapPaths.length;
            // Web URLs are not loaded here; they map to null so that onNotify is still called.
            boolean[] readFlag = new boolean[arraySize + 1];
            // The entries for the paths start true and are never cleared, and the extra last slot
            // turns true on the final path. The check below reads only the path entries, so
            // onNotify runs once the loop ends. With no paths, onNotify gets an empty map.
            for (int i = 0; i < arraySize; i++) {
                readFlag[i] = true;
            }
            readFlag[arraySize] = false;
            HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
            for (int i = 0; i < arraySize; i++) {
                String bitmapPath = bitmapPaths[i];
                if (i == arraySize - 1) {
                    readFlag[arraySize] = true;
                }
                // Null or empty paths are skipped and get no map entry; paths are the keys, so a
                // repeated path yields one entry.
                if (isNonEmpty(bitmapPath)) {
                    File file = new File(bitmapPath);
                    if (file.isFile()) {
                        // Decoding bounds only fills outWidth and outHeight without allocating
                        // pixels, so an oversize image maps to null before its pixels load; 3000
                        // by 1000 is rejected, while 2560 by 2560 is loaded.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(bitmapPath, options);
                        if (options.outWidth > 2560 || options.outHeight > 2560) {
                            MSDKLog.e("[ " + callback.getInvokeSeqId() + " ] current image size is " + options.outWidth + " * " +
                                    options.outHeight + " bigger than 2560 * 2560");
                            bitmapHashMap.put(bitmapPath, null);
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
                            bitmapHashMap.put(bitmapPath, bitmap);
                        }
                    } else if (Patterns.WEB_URL.matcher(bitmapPath).matches()) {
                        // web
                        bitmapHashMap.put(bitmapPath, null);
                    } else {
                        // local
                        Uri uri;
                        // A path that is neither a file nor a web URL is read as a content URI
                        // through the image store. Any failure is logged and the path gets no
                        // entry, unlike the oversize and web cases, which map to null.
                        try {
                            uri = Uri.parse(bitmapPath);
                            ContentResolver resolver = MSDKPlatform.getActivity().getContentResolver();
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                            bitmapHashMap.put(bitmapPath, bitmap);
                        } catch (Exception e) {
                            MSDKLog.e("[ " + callback.getInvokeSeqId() + " ] " + e.getMessage());
                        }
                    }
                }
            }

            boolean isAllDone = true;
            for (int i = 0; i < arraySize; i++) {
                if (!readFlag[i]) {
                    isAllDone = false;
                    break;
                }
            }
            if (isAllDone) {
                callback.onNotify(bitmapHashMap);
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while loading skips onNotify and is reported to onResult
            // instead.
            callback.onResult(new MSDKRet(
                    11,
                    -1,
                    "out of memory" + e.getMessage()));
        }
    }

    /**
     * Writes the bitmap as a JPEG named prefix plus current milliseconds plus ".jpeg" into the
     * folder from getStoragePath. Quality is clamped to 1..100, so 0 becomes 1 and 150 becomes
     * 100. The bitmap is recycled after compressing, so callers must not draw it afterwards. The
     * File is returned even when writing failed, so it may not exist.
     */
    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String folderPath, String prefix, int quality) {
        File dir = getStoragePath(context, folderPath);
        String bitmapName = prefix + System.currentTimeMillis() + ".jpeg";
        File file = new File(dir, bitmapName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // 图片的质量
            if (quality < 1) {
                quality = 1;
            }
            int jpegQuality = quality > 100 ? 100 : quality;
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
            bitmap.recycle();
            out.close();
        } catch (FileNotFoundException e) {
            MSDKLog.e("saveBitmapTo " + folderPath + " : " + e.getMessage());
        } catch (IOException e) {
            MSDKLog.e("saveBitmapTo " + folderPath + " : " + e.getMessage());
        }

        return file;
    }
}
