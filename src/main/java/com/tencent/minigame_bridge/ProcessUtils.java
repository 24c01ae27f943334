/*
 * Static helpers for an Android app's process name, install paths and native library loading. The
 * process name comes from Application.getProcessName on API 28 and above. Otherwise it comes from
 * ActivityThread by reflection, then from the ActivityManager process list, and finally from
 * /proc/<pid>/cmdline. Path helpers read ApplicationInfo and the ClassLoader's text form, and
 * getSpliteApkPath finds the arm64 config split that splitLoadLibrary needs for its last fallback.
 * splitLoadLibrary tries ReLinker, SplitInstallHelper and System.loadLibrary in turn, then
 * extracts the .so from that split into the cache directory and loads it by absolute path.
 */
package com.tencent.minigame_bridge;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.google.android.play.core.splitinstall.SplitInstallHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 进程工具类
 * 负责获取进程名、动态加载 Native 库等逻辑
 */
public class ProcessUtils {
    private static final String TAG = "ProcessUtils";

    // 私有构造函数，防止实例化
    private ProcessUtils() {}

    /**
     * 获取当前应用程序的环境信息，包括APK路径、分包路径、ClassLoader路径、私有数据目录、缓存目录和nativeLib路径。
     *
     * @param context 应用程序上下文
     * @return 环境信息文本，context 为空时返回空字符串
     */
    public static String getAppEnv(Context context) {
        if (context == null) {
            Log.e(TAG, "Context is null, cannot print paths");
            return "";
        }

        String result = "";

        ApplicationInfo appInfo = context.getApplicationInfo();
        // 主运行包（.apk）绝对路径
        result += "APK Path: " + appInfo.sourceDir + "\n";

        // 分包（split APK）绝对路径
        String[] splitSourceDirs = appInfo.splitSourceDirs;
        // With no splits installed the line still appears, reading "null". Two splits a.apk and
        // b.apk give "Split APK Paths: a.apk, b.apk".
        if (splitSourceDirs != null) {
            String splitPaths = String.join(", ", splitSourceDirs);
            result += "Split APK Paths: " + splitPaths + "\n";
        } else {
            result += "Split APK Paths: null\n";
        }

        // 获取APP的ClassLoader路径
        result += "ClassLoader: " + context.getClassLoader() + "\n";

        // 获取私有数据目录
        result += "Files dir: " + context.getFilesDir().getAbsolutePath() + "\n";

        // 获取缓存目录
        result += "Cache dir: " + context.getCacheDir().getAbsolutePath() + "\n";

        // 获取nativeLib路径
        result += "NativeLib dir: " + context.getApplicationInfo().nativeLibraryDir + "\n";

        return result;
    }

    /**
     * 安全地获取当前进程名。
     * 该方法首先尝试通过 ActivityThread 获取进程名，如果失败则通过 PID 获取进程名。
     *
     * @param context Android 上下文
     * @return 当前进程名
     */
    public static String safeGetProcessName(Context context) {
        // Below API 28 the private ActivityThread route is tried first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 如果系统版本为 Android 9.0 (Pie) 或更高，直接使用官方 API
            return Application.getProcessName();
        }

        // Only a thrown Throwable reaches the PID lookup. If reflection returns null or a
        // non-String, that null is returned as is.
        try {
            // 尝试通过 ActivityThread 获取进程名
            return getCurrentProcessNameByActivityThread();
        } catch (Throwable throwable) {
            // 如果通过 ActivityThread 获取失败，使用 PID 获取进程名
            return getProcessNameByPid(context, android.os.Process.myPid());
        }
    }

    /**
     * 通过 PID 获取进程名。
     * 该方法通过系统的 ActivityManager 或读取进程的命令行信息来获取进程名。
     *
     * @param context Android 上下文
     * @param pid     进程 ID
     * @return 对应进程的名称
     */
    public static String getProcessNameByPid(Context context, int pid) {
        // A null context or a non-positive pid yields "" without touching ActivityManager or
        // /proc.
        if (context == null || pid <= 0) {
            return "";
        }

        try {
            // 通过 ActivityManager 获取进程名
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // If this list is null, the loop below throws, the empty catch swallows it, and the
            // /proc read runs instead.
            List<ActivityManager.RunningAppProcessInfo> allProcesses = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo process : allProcesses) {
                // Entries with a null or empty name are skipped, so the search falls through to
                // /proc rather than returning "".
                if (process.pid == pid && process.processName != null && !process.processName.equals("")) {
                    return process.processName;
                }
            }
        } catch (Throwable ignored) {
        }

        // 如果 ActivityManager 未取到，通过读取 /proc/pid/cmdline 来获取进程名
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream("/proc/" + pid + "/cmdline"));
            // At most 128 bytes are read, so a longer process name comes back cut to 128 bytes.
            byte[] buffer = new byte[128];
            int len = in.read(buffer);
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Bytes are signed, so any byte at 0x80 or above reads as negative. The scan
                    // stops at the first zero or negative byte, which ends the name at cmdline's
                    // NUL separator: "com.app:push\0..." yields "com.app:push".
                    if (buffer[i] > 128 || buffer[i] <= 0) {
                        len = i;
                        break;
                    }
                }
                // Decoded with the platform default charset. The scan above keeps only bytes 1 to
                // 127.
                return new String(buffer, 0, len);
            }
        } catch (Throwable e) {
            // nothing to do
        } finally {
            // Close failures are ignored, so a result already decided is still returned.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
                // nothing to do
            }
        }

        // Both lookups failed or found nothing.
        return "";
    }


    /**
     * A null context logs an empty string at warning level, since getAppEnv returns "" for it.
     */
    public static void printAllPaths(Context context) {
        Log.w(TAG, getAppEnv(context));
    }

    /**
     * 通过 ActivityThread 获取当前进程名。
     * 该方法利用反射机制从 ActivityThread 中获取当前的进程名。
     *
     * @return 当前进程名
     * @throws ClassNotFoundException     如果类未找到
     * @throws IllegalAccessException     如果无法访问方法
     * @throws NoSuchMethodException      如果方法未找到
     * @throws InvocationTargetException 如果方法调用失败
     */
    @SuppressLint("PrivateApi")
    private static String getCurrentProcessNameByActivityThread() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        String processName = null;
        @SuppressLint("PrivateApi")
        Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
        @SuppressLint("PrivateApi")
        Method declaredMethod = activityThread.getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
        declaredMethod.setAccessible(true);
        Object result = declaredMethod.invoke(null, new Object[0]);
        if (result instanceof String) {
            processName = (String) result;
        }
        return processName;
    }

    /**
     * 加载动态库
     *
     * @param context Android 上下文环境
     * @param libName 动态库名称
     */
    public static void loadLibrary(Context context, String libName) {
        String logMsg = "SpliteLoadLibrary libName = " + libName;

        try {
            // ReLinker.recursively() loads the library's dependencies as well. Every failure is
            // only logged, so the caller cannot tell whether loading succeeded.
            ReLinker.recursively().loadLibrary(context, libName);
            Log.e("spliteLoad", "SpliteLoadLibrary reLinker Success libName = " + libName);
        } catch (UnsatisfiedLinkError e) {
            Log.e("spliteLoad", "SpliteLoadLibrary reLinker Failed, libName = " + libName + "\n" + e);
        } catch (Throwable e) {
            Log.e("spliteLoad", "SpliteLoadLibrary reLinker Failed libName = " + libName + "\n" + e);
        }
    }

    /**
     * 获取 nativeLib 存储路径
     */
    public static String getNativeLibDirPath(Context context) {
        if (context == null) {
            Log.e("spliteLoad", "Context is null, cannot print paths");
            return "";
        }

        // Looks for "<module>.config" in the ClassLoader text split on ", ". For module "wmpf",
        // the first piece containing "wmpf.config" is returned unchanged. If no piece matches, the
        // app's nativeLibraryDir is returned.
        String nativeLibName = MiniGameBridgeConfig.INSTANCE.getPluginModuleName(context) + ".config";
        ApplicationInfo appInfo = context.getApplicationInfo();
        String[] entries = context.getClassLoader().toString().split(", ");
        for (String item : entries) {
            if (item.contains(nativeLibName)) {
                Log.e("spliteLoad", nativeLibName + " path = " + item);
                return item;
            }
        }

        return appInfo.nativeLibraryDir;
    }

    /**
     * 获取某一平台的：PlayCore 分包 wmpf.apk 绝对路径
     *
     * @return 分包 apk 绝对路径，找不到时返回空字符串
     */
    public static String getSpliteApkPath(Context context, String pluginName) {
        if (context == null) {
            Log.e(TAG, "Context is null, cannot print paths");
            return "";
        }

        ApplicationInfo appInfo = context.getApplicationInfo();

        // 分包（split APK）绝对路径
        String[] splitSourceDirs = appInfo.splitSourceDirs;

        String splitApkPath = "";

        // arm64-v8a架构的分包绝对路径
        if (splitSourceDirs != null) {
            // 遍历分包列表，找到分包名称
            for (String splitPath : splitSourceDirs) {
                // Matches by substring, and the first match wins. For pluginName "wmpf", any split
                // path containing "wmpf.config.arm64_v8a.apk" is chosen; other ABIs are never
                // matched.
                if (splitPath.contains(pluginName + ".config.arm64_v8a.apk")) {
                    splitApkPath = splitPath;
                    break;
                }
            }
        }

        Log.e(TAG, "split apk path: " + splitApkPath);
        // "" is returned both when no split matched and, below, when the matched path no longer
        // exists on disk.
        if (splitApkPath.isEmpty()) {
            Log.e(TAG, "cannot find wmpf.apk");
            return "";
        }
        if (!new File(splitApkPath).exists()) {
            Log.e(TAG, "wmpf.apk file not found");
            return "";
        }

        return splitApkPath;
    }

    /**
     * 加载PlayCore分包动态库
     *
     * @param context    Android 上下文环境
     * @param libName    动态库名称（不带 lib前缀 ，不带 .so 后缀）
     * @param pluginName 分包名称
     */
    public static void splitLoadLibrary(Context context, String libName, String pluginName) {
        // 1. 首先尝试使用 ReLinker（支持递归加载依赖）
        try {
            // The order matters: each success returns at once, and each failure falls through to
            // the next way. Only a failure of System.loadLibrary leads to extraction.
            ReLinker.recursively().loadLibrary(context, libName);
            String logMsg = "Loaded " + libName + " via ReLinker.recursively().loadLibrary()";
            return;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "ReLinker.recursively().loadLibrary failed, will extract to temp dir", e);
        } catch (Throwable e) {
            Log.e(TAG, "ReLinker.recursively().loadLibrary failed, unknown error", e);
        }

        // 2. 备用方式：使用 SplitInstallHelper.loadLibrary
        try {
            SplitInstallHelper.loadLibrary(context, libName);
            String logMsg = "Loaded " + libName + " via SplitInstallHelper.loadLibrary()";
            return;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "SplitInstallHelper loadLibrary failed, will extract to temp dir", e);
        } catch (Throwable e) {
            Log.e(TAG, "SplitInstallHelper loadLibrary failed, unknown error", e);
        }

        // 3. 回退到 System.loadLibrary
        try {
            System.loadLibrary(libName);
            String logMsg = "Loaded " + libName + " via System.loadLibrary()";
            return;
        } catch (Throwable e) {
            // 4. 备份方式：从 apk 中解压到可写目录再加载（在系统无法直接定位包内 so 时使用）
            File tempLibDir = new File(context.getCacheDir(), "temp_libs");
            if (!tempLibDir.exists()) {
                tempLibDir.mkdirs();
            }

            File soFile = new File(tempLibDir, "lib" + libName + ".so");
            // Needed only for extraction. It is "" when the arm64 split cannot be found, and then
            // ZipFile fails and the catch below returns.
            String splitApkPath = getSpliteApkPath(context, pluginName);

            // 仅当目标文件不存在时才解压
            if (!soFile.exists() || soFile.lastModified() < new File(splitApkPath).lastModified()) {
                try {
                    ZipFile apk = new ZipFile(splitApkPath);
                    try {
                        // 仅使用 arm64-v8a
                        String[] abis = {"arm64-v8a"};
                        boolean found = false;
                        for (String abi : abis) {
                            String entryName = "lib/" + abi + "/lib" + libName + ".so";
                            ZipEntry entry = apk.getEntry(entryName);
                            if (entry != null) {
                                // 执行解压到临时文件
                                InputStream is = apk.getInputStream(entry);
                                try {
                                    FileOutputStream fos = new FileOutputStream(soFile);
                                    try {
                                        byte[] buffer = new byte[1024];
                                        int bytesRead;
                                        // Copies in 1 KB chunks until read returns -1 at end of
                                        // entry.
                                        while ((bytesRead = is.read(buffer)) > 0) {
                                            fos.write(buffer, 0, bytesRead);
                                        }
                                    } finally {
                                        // The nested finally blocks close the output file, the
                                        // entry stream and the zip even when copying throws.
                                        fos.close();
                                    }
                                } finally {
                                    is.close();
                                }

                                found = true;
                                String logMsg = "Extracted lib" + libName + ".so from ABI " + abi + " to " + soFile.getAbsolutePath();
                                break;
                            }
                        }

                        if (!found) {
                            // 若找不到对应 so，抛出异常以在外层捕获并打印日志
                            throw new IllegalArgumentException("No such so in APK: " + libName);
                        }
                    } finally {
                        apk.close();
                    }
                } catch (Throwable e2) {
                    Log.e(TAG, "Failed to extract lib" + libName + ".so from " + splitApkPath, e2);
                    // Removes a partly written copy. Otherwise its newer timestamp would pass the
                    // age check next time and a truncated library would be loaded.
                    soFile.delete();
                    // 后续无法提供更多兜底方案
                    return;
                }
            }

            // 尝试从解压的临时库加载
            try {
                // Loads by absolute path, bypassing the library search path. A failure is only
                // logged, so the method returns normally in every case.
                System.load(soFile.getAbsolutePath());
                String logMsg = "Loaded lib" + libName + ".so from temp dir successfully";
                return;
            } catch (UnsatisfiedLinkError e3) {
                Log.e(TAG, "Failed to load lib" + libName + ".so from temp dir", e3);
                return;
            }
        }
    }
}
