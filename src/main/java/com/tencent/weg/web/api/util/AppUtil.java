/*
 * Static helpers for process and app metadata. The version name and process name are looked up
 * through the global context, and each is cached in a static field once a lookup gives a non-empty
 * value, so later calls skip the system queries. A lookup that fails or has no context returns an
 * empty string and is tried again on the next call. isInMainProcess builds on getProcessName.
 */
package com.tencent.weg.web.api.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Random;

public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * Seeded with the process id, so each process draws its own sequence.
     */
    private static final Random random = new Random(android.os.Process.myPid());

    private static String processName;
    private static String appVersion = "";

    /**
     * 生成唯一随机数
     */
    public static int genUniqueNumber() {
        // Math.abs(Integer.MIN_VALUE) is still Integer.MIN_VALUE, so the result is non-negative in
        // every case but that one.
        return Math.abs(random.nextInt());
    }

    /**
     * 获取app版本
     */
    public static String getAppVersion() {
        try {
            // An empty string counts as not cached, so the lookup repeats until a non-empty
            // version name is found.
            if (!TextUtils.isEmpty(appVersion)) {
                return appVersion;
            }
            Context context = UIUtil.getGlobalContext();
            if (context == null) {
                return "";
            }
            // The assignment inside the return caches versionName; any exception, such as a
            // missing package, is logged and yields an empty string.
            return appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Throwable e) {
            WebLog.e(TAG, "get appVersion failed", e);
            return "";
        }
    }

    /**
     * 获取进程名字
     */
    public static String getProcessName() {
        return getProcessName(UIUtil.getGlobalContext());
    }

    /**
     * 是否在主进程执行
     */
    public static boolean isInMainProcess() {
        String processName = AppUtil.getProcessName();
        Context context = UIUtil.getGlobalContext();
        if (context != null) {
            // 主进程名即包名
            String mainProcessName = context.getPackageName();
            // An empty process name differs from the package name, so an unresolved name reports
            // false here; with no context the check is skipped and the method reports true.
            if (!processName.equals(mainProcessName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取进程的名字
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
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = am
                    .getRunningAppProcesses();
            // Scans the running processes for the entry whose pid matches this one; a null list or
            // no match falls through to an empty result, and nothing is cached.
            if (processList != null) {
                for (ActivityManager.RunningAppProcessInfo info : processList) {
                    if (info.pid == pid) {
                        return processName = info.processName;
                    }
                }
            }
        } catch (Throwable e) {
            WebLog.e(TAG, "get processName failed", e);
        }
        return "";
    }
}
