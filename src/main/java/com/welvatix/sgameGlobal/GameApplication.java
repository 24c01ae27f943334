/*
 * Application class that records the init stage, runs the base setup, and pre-initializes the
 * mini-game SDK through WxaApiManager, but only in the wxa_container process. SplitCompat is
 * installed in attachBaseContext, and the SDK starts in onCreate under the same
 * shouldInstallSplitCompat check, so the SDK only starts where SplitCompat was attempted. A
 * settings flag read through ccs can switch the SDK start off. The host and ilink ids are picked
 * by package name.
 */
package com.welvatix.sgameGlobal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import updatelog.ccs;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.welvatix.Utils.GameStageUtil;
import com.tencent.minigame.wrapper.extendcommon.InitResultListener;
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder;
import com.tencent.minigame_bridge.WxaApiManager;
import com.tornenor.module_umi.BaseApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class GameApplication extends BaseApplication {
    private static final String wxa_container_process = "wxa_container";
    private static final String ILINK_APP_ID = "ilinkapp_060000c1a9e06f";
    private static final String HOST_APP_ID = "wxf615cb3c0218c53c";
    private static final String EXP_ILINK_APP_ID = "ilinkapp_060000787dbb2e";
    private static final String EXP_HOST_APP_ID = "wxd5222214521c5f43";
    private static final String EXP_PACKAGE_NAME = "com.welvatix.sgameGlobalTY";
    private static final String AD_APP_ID = "";
    private static final int ILINK_SCENE = 17;
    private static final String TAG = "GameApplication";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs only on Android Q or later in a 64-bit process; a thrown error is logged so
        // application startup continues.
        if (shouldInstallSplitCompat()) {
            try {
                SplitCompat.install(this);
            } catch (Throwable throwable) {
                Log.e(TAG, "SplitCompat.install failed", throwable);
            }
        }
    }

    @Override
    public void onCreate() {
        // Recorded before super.onCreate so the stage is logged ahead of base initialization.
        GameStageUtil.RecordApplicationInit(this);

        super.onCreate();

        // 检查 dfm.wmpf.enabled 配置
        if(!isDfmWmpfEnabled()){
            // With the flag off, the base setup has still run; only the SDK start is skipped.
            return;
        }

        String curProName = getCurrentProcessName();
        boolean isWxaContainer = !TextUtils.isEmpty(curProName)
                && curProName.contains(wxa_container_process);

        // 小程序 SDK 在 wxa_container 进程预初始化，且要求 SplitCompat 已安装。
        // 上面 attachBaseContext 已按 shouldInstallSplitCompat() 补装，这里用同一判定保证对齐。
        if (shouldInstallSplitCompat() && isWxaContainer) {
            try {
                // A package equal to EXP_PACKAGE_NAME selects the EXP id pair; any other package
                // uses the default pair.
                String appId = EXP_PACKAGE_NAME.equals(getPackageName()) ? EXP_HOST_APP_ID : HOST_APP_ID;
                String ilinkAppId = EXP_PACKAGE_NAME.equals(getPackageName()) ? EXP_ILINK_APP_ID : ILINK_APP_ID;
                MiniGameBuilder miniGameBuilder = new MiniGameBuilder(this, appId, ilinkAppId, ILINK_SCENE, "");
                // A failure shows up only as a thrown error, which is logged; the listener's
                // result is ignored.
                WxaApiManager.INSTANCE.init(this, miniGameBuilder,
                    new InitResultListener() {
                        @Override
                        public void onResult(boolean success, String errMsg) {
                            // 初始化结果不做处理
                        }
                    });
            } catch (Throwable throwable) {
                Log.e(TAG, "WxaApiManager init failed", throwable);
            }
        }
    }

    private boolean shouldInstallSplitCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        // Both must hold: the process itself runs 64-bit, and the device lists at least one 64-bit
        // ABI.
        return isCurrentProcess64Bit() && has64BitAbi();
    }

    private boolean isCurrentProcess64Bit() {
        return Process.is64Bit();
    }

    private boolean has64BitAbi() {
        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
        return abis != null && abis.length > 0;
    }

    private boolean isDfmWmpfEnabled() {
        try {
            // If the read throws, the result falls back to true, so the SDK start stays enabled.
            return ccs.get_settings_value_bool("dfm.wmpf.enabled", true);
        } catch (Throwable t) {
            Log.e(TAG, "isDfmWmpfEnabled read failed, default true", t);
            return true;
        }
    }

    private String getCurrentProcessName() {
        // Three sources are tried in order: Application.getProcessName on P and later, then the
        // running-process list matched by pid, then /proc/self/cmdline. The result is null if none
        // yields a name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }

        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                        if (processInfo.pid == pid && !TextUtils.isEmpty(processInfo.processName)) {
                            return processInfo.processName;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            String cmdline = reader.readLine();
            if (cmdline != null) {
                // cmdline arguments are NUL-separated. trim drops the trailing NULs because they
                // sort below space, and replace removes inner ones, so a.b:wxa_container followed
                // by a NUL becomes a.b:wxa_container.
                return cmdline.trim().replace("\0", "");
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

}
