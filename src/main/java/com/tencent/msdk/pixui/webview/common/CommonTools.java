/*
 * Static helpers that turn Bundles, maps and URI query strings into JSON text or a Bundle, read
 * whole files through the content resolver, collect Base64 text from a document tree, and check
 * whether a package is installed. Where they catch errors, they log them and return an empty or
 * null result instead of throwing.
 */
package com.tencent.msdk.pixui.webview.common;

import com.tencent.msdk.pelronix.webview.common.MSDKLog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTools {
    public static Object getNull() {
        return null;
    }

    public static boolean isNull(Object o) {
        return (null == o);
    }

    /**
     * Each value goes in through JSONObject.put(String, Object); a key that put rejects is logged
     * and left out, and a null bundle gives "{}".
     */
    private static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (JSONException ex) {
                    MSDKLog.e("bundleToJson with error: " + ex.getMessage());
                }
            }
        }

        return json.toString();
    }

    public static String convertMapToString(Map<String, String> map){
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    public static void addStringToArray(String msg, ArrayList<String> result) {
        result.add(msg);
    }

    public static ArrayList<String> getEmptyStringArray() {
        return new ArrayList<>();
    }

    /**
     * Keeps only the direct children of the tree that are files with "guest" in their name. Each
     * one is read whole with readParcelFile and added as Base64 text in listFiles order; the
     * DEFAULT flags insert line breaks. Empty or unreadable files add nothing.
     */
    public static ArrayList<String> getDatasFromUri(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        ArrayList<String> result = new ArrayList<>();
        DocumentFile directory = DocumentFile.fromTreeUri(context, uri);
        for (DocumentFile d : directory.listFiles()) {
            if (d.getName() != null && d.isFile() && d.getName().contains("guest")) {
                MSDKLog.d("found guest file:" + d.getUri().toString());
                byte[] data = readParcelFile(context, d.getUri());
                if (null != data && data.length > 0) {
                    result.add(Base64.encodeToString(data, Base64.DEFAULT));
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null context or uri and for any exception while opening or reading.
     */
    public static byte[] readParcelFile(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        byte[] result = null;
        ParcelFileDescriptor.AutoCloseInputStream inputStream = null;
        ParcelFileDescriptor pfd;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            // The buffer is sized by available() and filled by a single read; a short read is only
            // logged, and the buffer is still returned with any unread bytes left as zero.
            int size = inputStream.available();
            result = new byte[size];
            if (inputStream.read(result) != size) {
                MSDKLog.e("read failed!");
            }
            pfd.close();
        } catch (Exception e) {
            MSDKLog.e(e.getMessage());
            return null;
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    MSDKLog.e(ex.getMessage());
                }
            }

        }

        return result;
    }

    /**
     * Splits the encoded query on "&" and then on "=" and decodes each piece; only the first two pieces are used. For
     * example, "x=1&y&z=2=3" gives x="1", y="", z="2". A repeated key keeps its last value. A null
     * uri or an empty query gives an empty bundle.
     */
    public static Bundle parseUriQuery2Bundle(Uri uri) {
        Bundle bundle = new Bundle();
        if (uri == null) {
            return bundle;
        }

        // Splitting the encoded form stops escaped "&" and "=" inside keys or values from acting
        // as separators; each piece is decoded only after the split.
        String queryString = uri.getEncodedQuery();
        try {
            if (!TextUtils.isEmpty(queryString)) {
                String[] param = queryString.split("[&]");

                for (String p : param) {
                    String[] values = p.split("[=]");
                    if (values.length > 1) {
                        bundle.putString(Uri.decode(values[0]), Uri.decode(values[1]));
                    } else {
                        bundle.putString(Uri.decode(values[0]), "");
                    }
                }
            } else {
                MSDKLog.e("url has no params");
            }
        } catch (Exception e) {
            MSDKLog.e(e.getMessage());
        }

        return bundle;
    }

    /**
     * Parses the same way as parseUriQuery2Bundle but into JSON: "a=1&b" gives {"a":"1","b":""},
     * and a repeated key keeps its last value. A null uri, an empty query or any exception gives
     * "{}", dropping any pairs already parsed.
     */
    public static String parseUriQuery2Json(Uri uri) {
        if (!isNull(uri)) {
            String queryString = uri.getEncodedQuery();
            try {
                if (!TextUtils.isEmpty(queryString)) {
                    String[] param = queryString.split("[&]");
                    JSONObject json = new JSONObject();
                    for (String p : param) {
                        String[] values = p.split("[=]");
                        if (values.length > 1) {
                            json.put(Uri.decode(values[0]), Uri.decode(values[1]));
                        } else {
                            json.put(Uri.decode(values[0]), "");
                        }
                    }

                    return json.toString();
                } else {
                    MSDKLog.e("url has no params");
                }
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
            }
            return "{}";
        }

        return "{}";
    }

    /**
     * An intent with no extras gives "{}", since bundleToJson accepts a null bundle.
     */
    public static String getIntentExtra(Intent intent) {
        return bundleToJson(intent.getExtras());
    }

    /**
     * NameNotFoundException leaves packageInfo null, so a missing package yields false, as a null
     * argument does.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return packageInfo != null;
    }

}
