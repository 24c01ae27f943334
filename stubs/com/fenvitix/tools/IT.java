// Stand-in for the INTL SDK core's tool class (outside code, not in the tree): JSON and bitmap
// helpers, the guest id, and onPluginRetCallback, which records each plugin result and hands it
// on to the game as JSON through UnityPlayer.UnitySendMessage.
package com.fenvitix.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IT {
    /** The game object and method that receive each plugin result. */
    public static final String UNITY_OBJECT = "INTLSDK";
    public static final String UNITY_METHOD = "OnPluginRetCallback";
    private static final String PREFS = "intl_sdk";

    /** Each plugin result in the order it came: {methodID, seqID, result JSON}. */
    public static final List<Object[]> results = Collections.synchronizedList(new ArrayList<>());

    private static int sStoreChannel;

    public void setStoreChannel(int channel) {
        sStoreChannel = channel;
        INTLLog.i("store channel : " + channel);
    }

    public static int getStoreChannel() {
        return sStoreChannel;
    }

    public static void onPluginRetCallback(int methodId, INTLResult result, String seqId) {
        if (result == null) {
            result = new INTLResult(methodId, 1);
        }
        if (result.method_id_ == 0) {
            result.method_id_ = methodId;
        }
        JSONObject json;
        try {
            json = result.toJSONObject().put("seqID", seqId);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        INTLLog.i("[ " + seqId + " ] onPluginRetCallback " + methodId + " : " + json);
        results.add(new Object[] {methodId, seqId, result});
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json.toString());
    }

    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "SUCCESS";
            case 1: return "UNKNOWN";
            case 2: return "CANCEL";
            case 3: return "SYSTEM_ERROR";
            case 4: return "NETWORK_ERROR";
            case 7: return "NOT_SUPPORT";
            case 8: return "NOT_INITIALIZED";
            case 10: return "NEED_LOGIN";
            case 11: return "INVALID_ARGUMENT";
            case 15: return "APP_NOT_INSTALLED";
            case 17: return "NEED_CONFIG";
            case 19: return "URL_NOT_WHITELISTED";
            case 20: return "WEB_ERROR";
            case 9999: return "THIRD_PARTY_ERROR";
            default: return "ERROR " + retCode;
        }
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /** A guest id made once per install and kept in the app's preferences. */
    public static synchronized String getGuestId(String seqId) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[ " + seqId + " ] getGuestId: INTLSDK is not initialized");
            return "";
        }
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("guest_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("guest_id", id).apply();
        }
        return id;
    }

    public static void reportPlugin(String plugin, String pluginVersion, String channel, String sdkVersion, String seqId) {
        INTLLog.i("[ " + seqId + " ] plugin " + plugin + " " + pluginVersion + ", channel " + channel + " sdk " + sdkVersion);
    }

    public static void reportLog(String type, String seqId) {
        INTLLog.i("[ " + seqId + " ] report " + type);
    }

    public static void reportMonitorEvent(String event, String code, String data) {
        INTLLog.i("monitor " + event + " " + code + " " + data);
    }

    public static boolean getDebugMode(String channel, boolean defaultValue) {
        return INTLConfig.getConfig(channel.toUpperCase() + "_DEBUG", defaultValue);
    }

    public static boolean isAppInstalledNative(String packageName) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null || EmptyUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the URL's host is a domain of WEBVIEW_URL_WHITELIST (comma separated) or under one. */
    public static boolean isWhitelistedUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (EmptyUtils.isEmpty(host)) {
            return false;
        }
        for (String domain : INTLConfig.getConfig("WEBVIEW_URL_WHITELIST", "").split(",")) {
            domain = domain.trim().toLowerCase();
            if (!domain.isEmpty() && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }

    /** Returns to the game activity with the given intent's extras and closes the caller. */
    public static void goBackToMainActivity(Activity from, Intent intent) {
        Activity main = INTLSDK.getActivity();
        Intent back = new Intent();
        if (main != null) {
            back.setClass(from, main.getClass());
        } else {
            back = from.getPackageManager().getLaunchIntentForPackage(from.getPackageName());
        }
        if (back != null) {
            if (intent != null && intent.getExtras() != null) {
                back.putExtras(intent.getExtras());
            }
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            from.startActivity(back);
        }
        from.finish();
    }

    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    INTLLog.e("bundleToJson " + key + ": " + e.getMessage());
                }
            }
        }
        return json.toString();
    }

    public static String getJsonString(String json, String key) {
        JSONObject obj = parse(json);
        return obj == null || !obj.has(key) || obj.isNull(key) ? "" : obj.optString(key);
    }

    public static int getJsonInt(String json, String key) {
        JSONObject obj = parse(json);
        return obj == null ? 0 : obj.optInt(key);
    }

    public static boolean getJsonBoolean(String json, String key) {
        JSONObject obj = parse(json);
        return obj != null && obj.optBoolean(key);
    }

    private static JSONObject parse(String json) {
        if (EmptyUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            INTLLog.d("not JSON: " + e.getMessage());
            return null;
        }
    }

    /** The package name, which the plugins use to build their FileProvider authorities. */
    public static String getAppName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static File getStoragePath(Context context, String folder) {
        File path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(folder) : null;
        if (path == null) {
            path = new File(context.getFilesDir(), folder);
        }
        if (!path.exists() && !path.mkdirs()) {
            INTLLog.d("make dir " + folder + " failed.");
        }
        return path;
    }

    public static File saveBitmapToLocal(Context context, Bitmap bitmap, String folder, String prefix, int quality) {
        File file = new File(getStoragePath(context, folder), prefix + System.currentTimeMillis() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(1, Math.min(100, quality)), out);
        } catch (IOException e) {
            INTLLog.e("saveBitmapToLocal " + folder + " : " + e.getMessage());
        }
        return file;
    }

    /**
     * Loads each local file or content URI into a bitmap and hands the map to onNotify; a web URL
     * is not fetched, it ends in onResult with NOT_SUPPORT.
     */
    public static void queryBitmap(INTLInnerCallback<HashMap<String, Bitmap>> callback, String... paths) {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();
        try {
            for (String path : paths) {
                if (EmptyUtils.isEmpty(path)) {
                    continue;
                }
                if (new File(path).isFile()) {
                    bitmaps.put(path, BitmapFactory.decodeFile(path));
                } else if (Patterns.WEB_URL.matcher(path).matches() && !path.startsWith("content:")) {
                    callback.onResult(new INTLResult(7, -1, "web image not supported: " + path));
                    return;
                } else {
                    try {
                        ContentResolver resolver = INTLSDK.getActivity().getContentResolver();
                        bitmaps.put(path, MediaStore.Images.Media.getBitmap(resolver, Uri.parse(path)));
                    } catch (Exception e) {
                        INTLLog.e("queryBitmap " + path + " : " + e.getMessage());
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            callback.onResult(new INTLResult(11, -1, "out of memory" + e.getMessage()));
            return;
        }
        callback.onNotify(bitmaps);
    }
}
