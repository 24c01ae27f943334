package psr.sdk.record.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.rallaria.pandora.srp.util.log.LogUtil;

import psr.sdk.record.core.app.AppHolder;

public class SrCommon {
    public static Activity activity;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * On the main thread the task runs before this returns. From any other thread it is queued and
     * this returns at once.
     */
    public static void runOnMainThread(Runnable task) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(task);
        } else {
            task.run();
        }
    }

    /**
     * Returns 0 on any failure, including when activity is not set. The package name comes from
     * AppHolder.context, not from activity.
     */
    public static int getTargetSdkVersion() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(AppHolder.context.getPackageName(), 0);
            return info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            LogUtil.e("PSR SRCommon", "Failed to get package info or targetSDKVersion in start record: ", e);
            return 0;
        }
    }

    public static Context getContext() {
        if (activity == null) {
            LogUtil.i("PSR SRCommon", "context is null");
        }
        return activity.getApplicationContext();
    }
}
