/*
 * Downloads a JSON configuration file on a background thread and saves it in app-private storage
 * as apm_standalone_cc. run takes the base URL from the VALNERIA.CC_URL manifest meta-data entry,
 * normalized to end with a slash, and falls back to a decoded built-in value when that entry is
 * missing. It then calls doGet up to five times, 100 ms apart, stopping at the first success,
 * which also sets isFetchDone. storeStandaloneCC is a separate static helper that writes
 * caller-supplied bytes to apm_standalone_cc_http, the file HTTPCC reads.
 */
package com.valneria.apm.standalonecc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valneria.apm.utils.FileUtil;
import com.valneria.apm.utils.TApmLogger;
import com.valneria.apm.utils.Tools;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CCFetcher implements Runnable {
    private final String mAppId;
    private final Context mCtx;
    /**
     * Set only after a complete copy in doGet; run's loop also tests it, so calling run again on
     * this instance after a success fetches nothing.
     */
    private boolean isFetchDone;

    public CCFetcher(Context ctx, String appId) {
        mCtx = ctx;
        mAppId = appId;
        isFetchDone = false;
    }

    /**
     * Builds the URL as base, then pre_pub_ when the __apm_cc_pre debug file check passes, then
     * the app id, then _new_json; e.g. base b/ and app id 42 give b/42_new_json, or
     * b/pre_pub_42_new_json. Returns true only when the whole body was written to the file.
     */
    private boolean doGet(String url) {

        StringBuilder realUrl = new StringBuilder();
        realUrl.append(url);
        if (FileUtil.CheckDebugFile("__apm_cc_pre")) {
            TApmLogger.e("Use cdn pre_pub_");
            realUrl.append("pre_pub_");
        }

        realUrl.append(mAppId);
        realUrl.append("_new_json");
        TApmLogger.i("Begin to fetch standalone cc: " + realUrl.toString());
        long startTime = System.currentTimeMillis();
        URL url2 = null;
        HttpURLConnection connection = null;
        int MAX_TIME_OUT = 10000;
        InputStream inputStream = null;
        BufferedOutputStream bufOutputStream = null;
        FileOutputStream fos = null;
        try {
            url2 = new URL(realUrl.toString());
            connection = (HttpURLConnection) url2.openConnection();

            if (connection == null) {
                return false;
            } else {
                connection.setConnectTimeout(MAX_TIME_OUT);
                connection.setReadTimeout(MAX_TIME_OUT);

                connection.connect();
                int resCode = connection.getResponseCode();

                // Codes below 400, 3xx included, are accepted; -1 is what HttpURLConnection
                // reports when no valid status line was received.
                if ((resCode != -1) && (resCode < 400)) {
                    inputStream = connection.getInputStream();
                    if (inputStream == null) {
                        TApmLogger.d("use cached standalone cc, input stream is null");
                        return false;
                    }
                    // Replace the local cc file with the response body
                    mCtx.deleteFile("apm_standalone_cc");
                    // The old file is already gone at this point, so an exception during the copy
                    // leaves a partial file and doGet returns false.
                    fos = mCtx.openFileOutput("apm_standalone_cc", Context.MODE_PRIVATE);

                    if (fos == null) {
                        return false;
                    }

                    bufOutputStream = new BufferedOutputStream(fos);

                    int len = 0;
                    byte[] buff = new byte[1024];
                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = inputStream.read(buff)) != -1) {
                        bufOutputStream.write(buff, 0, len);
                    }
                    // Flushing before setting isFetchDone makes the buffered tail reach the file;
                    // the streams themselves are closed in finally.
                    bufOutputStream.flush();

                    long timecost = System.currentTimeMillis() - startTime;
                    TApmLogger.i("standalone cc file fetch time is : " + timecost);

                    isFetchDone = true;
                    return true;
                }else {
                    connection.disconnect();
                    TApmLogger.w("url resp code : " + connection.getResponseCode());
                    TApmLogger.d("use cached standalone cc");
                    return false;
                }
            }
        } catch (Exception e) {
            TApmLogger.e("Fetch cc file error: " + e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (null != bufOutputStream) {
                try {
                    bufOutputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Returns NA when there is no PackageManager, the package is not found, or the key is absent;
     * otherwise a missing trailing slash is added, e.g. b becomes b/, so doGet can append the file
     * name directly.
     */
    public static String getManifestTargetURL(Context ctx) {
        String url = "NA";
        PackageManager packageManager = ctx.getPackageManager();
        if (packageManager == null)
            return url;

        try{
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                url = applicationInfo.metaData.getString("VALNERIA.CC_URL", "NA");
            }
        }catch(PackageManager.NameNotFoundException e){
            TApmLogger.d("getManifestTargetURL" + e.getMessage());
        }

        if (url != null && !"NA".equals(url) && url.charAt(url.length() - 1) != '/'){
            url += "/";
        }
        return url;
    }

    /**
     * Replaces apm_standalone_cc_http with data; write errors are only logged, so the caller
     * cannot tell whether the file exists afterwards.
     */
    public static void storeStandaloneCC(Context ctx, byte[] data) {
        FileOutputStream fos = null;
        ctx.deleteFile("apm_standalone_cc_http");
        try {
            fos = ctx.openFileOutput("apm_standalone_cc_http", Context.MODE_PRIVATE);
            if (fos != null) {
                fos.write(data);
            }
        } catch (IOException e) {
            TApmLogger.e("storeStandaloneCC error: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Each call starts a new named thread, and every such thread runs run on this same instance
     * and shares its isFetchDone flag.
     */
    public void asynFetch() {
        Thread cdnThd = new Thread(this);
        cdnThd.setName("APM-STANDALONE-CC");
        cdnThd.start();
    }

    private static final int MAX_TIME_OUT = 10 * 1000; // millseconds

    @Override
    public void run() {
        // NA is the value getManifestTargetURL returns when no usable manifest URL exists.
        String url = getManifestTargetURL(mCtx);
        if (url.equals("NA")) {
            String cc_default_url = "";
            url = Tools.decodeToString(cc_default_url);
        }

        // At most five attempts: a success breaks at once, otherwise the thread sleeps 100 ms and
        // tries again, so five failures cost roughly five timeouts plus 500 ms.
        int i = 0;
        while(i < 5 && !isFetchDone) {
            i++;
            boolean ret = doGet(url);
            if (ret) {
                break;
            }
            try{
                Thread.sleep(100);
            }catch (Exception e){

            }
        }
    }
}
