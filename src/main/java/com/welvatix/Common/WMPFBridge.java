/*
 * Bridges a Unity game and the mini-game SDK (WxaApiManager) through static methods that C# calls.
 * Each SDK call gets an anonymous listener that turns the result into a JSON string and sends it
 * through UnityPlayer.UnitySendMessage to the GameObject named in sUnityObject. Login and game
 * launch share one auth-code handshake: the SDK's receiver is parked in sPendingAuthCallback,
 * Unity gets "onRequestAuthCode", and C# must then call provideAuthCode. Every SDK call is wrapped
 * in a catch of Throwable, so failures are logged or reported to Unity instead of being thrown
 * back to C#.
 */
package com.welvatix.Common;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener;
import com.tencent.minigame.wrapper.extendcommon.DfmPreDownloadConfig;
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback;
import com.tencent.minigame.wrapper.extendcommon.InitResultListener;
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener;
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult;
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder;
import com.tencent.minigame_bridge.WxaApiManager;
import com.unity3d.player.UnityPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * WMPF MiniGame SDK Java 桥接层
 *
 * 本文件用 Java 封装 SDK 回调：
 *   - init / checkAndLogin / downloadModule / openMiniGame 的结果回调：内部 new 接口实现，
 *     收到结果后用 UnityPlayer.UnitySendMessage 回调 C#。
 *   - 授权码回调：SDK 请求授权码时，Java 侧把请求转发给 C#，C# 取到 code 后
 *     调本类 provideAuthCode(code) 完成回调。
 */
public class WMPFBridge {

    private static final String TAG = "WMPFBridge";

    /** 接收 Java 回调消息的 Unity GameObject 名，可通过 setUnityCallbackObject 修改 */
    private static String sUnityObject = "WMPFMiniGameSys";

    /**
     * 当前待完成的授权码回调。
     * SDK 请求授权码时被设置；C# 调 provideAuthCode 后被取走并清空。
     */
    private static Function1<String, Unit> sPendingAuthCallback;

    // ==================== C# 侧配置 ====================

    /** 设置 Unity 侧接收回调消息的 GameObject 名（null 或空串时忽略） */
    public static void setUnityCallbackObject(String objectName) {
        // The name is read when each message is sent, so a change also redirects replies to calls
        // that are already in flight.
        if (objectName != null && !objectName.isEmpty()) {
            sUnityObject = objectName;
        }
    }

    /**
     * C# 侧获取到授权码后调用本方法把 code 传回 SDK。
     */
    public static void provideAuthCode(String code) {
        // The pending callback is taken and cleared before it is invoked, so each SDK request
        // completes at most once; a second provideAuthCode only logs a warning.
        Function1<String, Unit> cb = sPendingAuthCallback;
        sPendingAuthCallback = null;
        if (cb != null) {
            try {
                // A null code is passed on as "", so the SDK receiver never gets null.
                cb.invoke(code == null ? "" : code);
            } catch (Throwable t) {
                // A failure inside the receiver is logged only; the C# caller sees no error.
                Log.e(TAG, "provideAuthCode invoke failed", t);
            }
        } else {
            Log.w(TAG, "provideAuthCode called but no pending callback");
        }
    }

    // ==================== SDK 初始化 ====================

    /**
     * 初始化 SDK
     *
     * @param testEnv Host 测试环境开关
     */
    public static void init(String appId, String appToken, int envType, String channel, boolean testEnv) {
        try {
            // The Application comes from UnityPlayer.currentActivity; if no activity is set, the
            // resulting exception lands in the catch below and Unity gets a failed onInitResult.
            Application application = getApplication();
            MiniGameBuilder builder = new MiniGameBuilder(application, appId, appToken, envType, channel);
            builder.setHostTestEnv(testEnv);
            builder.setDfmPreDownloadConfig(new DfmPreDownloadConfig(false, 0L));

            WxaApiManager.INSTANCE.init(application, builder, new InitResultListener() {
                @Override
                public void onResult(boolean success, String msg) {
                    // Init results carry code 0 and no appId, e.g.
                    // {"success":true,"errMsg":"ok","code":0}.
                    forwardToUnity("onInitResult", resultJson(success, msg, null, 0));
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "init failed", t);
            // init 异常时也回调一次 Unity
            sendToUnity("onInitResult", buildResultJson(false, t.getMessage(), null, 0));
        }
    }

    // ==================== 授权登录（流程：SDK 请求 → Java 转 C# 取码 → C# 回调 provideAuthCode） ====================

    /**
     * 检查并登录。
     * 授权码请求会被转发给 C#，C# 再用 provideAuthCode(code) 完成回调。
     */
    public static void checkAndLogin() {
        try {
            // A fresh auth-code callback is built per call, but it parks its receiver in the same
            // static slot that openMiniGame uses.
            GetAuthCodeCallback getAuthCode = buildAuthCodeCallback();
            WxaApiManager.INSTANCE.checkAndLogin(getAuthCode, new CheckAndLoginListener() {
                @Override
                public void onResult(boolean success, String errMsg) {
                    forwardToUnity("onLoginResult", resultJson(success, errMsg, null, 0));
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "checkAndLogin failed", t);
            sendToUnity("onLoginResult", buildResultJson(false, t.getMessage(), null, 0));
        }
    }

    /**
     * 清除授权（注销）。
     */
    public static void clearAuth() {
        try {
            // The clearAuth outcome is not sent to Unity; the Kotlin Function2 callback must still
            // return Unit.INSTANCE.
            WxaApiManager.INSTANCE.clearAuth(new Function2<Boolean, String, Unit>() {
                @Override
                public Unit invoke(Boolean success, String errMsg) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("clearAuth result: success=").append(success).append(", msg=").append(errMsg);
                    return Unit.INSTANCE;
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "clearAuth failed", t);
        }
    }

    // ==================== 小游戏模块下载 ====================

    /**
     * 下载小游戏模块（支持进度回调）。
     */
    public static void downloadModule(boolean allowOnMobileNetwork) {
        try {
            // Progress and state changes both go to Unity's "onDownloadProgress". Progress updates
            // send an empty state and drop the reason, e.g. 42 becomes {"progress":42,"state":""};
            // state updates send progress -1 with the enum name.
            WxaApiManager.INSTANCE.setDownloadListener(new WxaApiManager.DownloadListener() {
                @Override
                public void onProgressChanged(int progress, String reason) {
                    forwardToUnity("onDownloadProgress", progressJson(progress, ""));
                }

                @Override
                public void onStateChanged(WxaApiManager.DownloadState state) {
                    // A null state is reported as an empty state string.
                    String stateName = state != null ? state.name() : "";
                    forwardToUnity("onDownloadProgress", progressJson(-1, stateName));
                }
            });

            // downloadModule and cancelDownloadModule are static on WxaApiManager, unlike the
            // INSTANCE calls elsewhere.
            WxaApiManager.downloadModule(getContext(), allowOnMobileNetwork, new InitResultListener() {
                @Override
                public void onResult(boolean success, String msg) {
                    forwardToUnity("onDownloadResult", resultJson(success, msg, null, 0));
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "downloadModule failed", t);
            sendToUnity("onDownloadResult", buildResultJson(false, t.getMessage(), null, 0));
        }
    }

    /**
     * 暂停/取消下载。内部实际调用 cancelDownloadModule。
     *
     * @return 是否操作成功
     */
    public static boolean pauseDownload() {
        try {
            // The SDK's boolean is returned as is; any exception yields false.
            boolean cancelDownloadModule = WxaApiManager.cancelDownloadModule(getContext());
            StringBuilder sb = new StringBuilder();
            sb.append("pauseDownload(cancelDownloadModule) result=").append(cancelDownloadModule);
            return cancelDownloadModule;
        } catch (Throwable t) {
            Log.e(TAG, "pauseDownload failed", t);
            return false;
        }
    }

    /**
     * 是否已安装小游戏模块
     */
    public static boolean isModuleInstalled() {
        try {
            return WxaApiManager.INSTANCE.isModuleInstalled(getContext());
        } catch (Throwable t) {
            Log.e(TAG, "isModuleInstalled failed", t);
            return false;
        }
    }

    /**
     * 延迟安装小游戏模块。
     */
    public static void deferredInstall() {
        try {
            WxaApiManager.INSTANCE.deferredInstall(getContext());
        } catch (Throwable t) {
            Log.e(TAG, "deferredInstall failed", t);
        }
    }

    // ==================== 版本信息 ====================

    /** 获取 SDK 版本号，失败时返回空串 */
    public static String getSDKVersion() {
        String version = "";
        try {
            // Exceptions are swallowed without logging, and a null version is turned into "", so
            // callers can test for "" alone.
            String sdkVersion = WxaApiManager.INSTANCE.getSDKVersion();
            if (sdkVersion != null) {
                version = sdkVersion;
            }
        } catch (Throwable t) {
        }
        return version;
    }

    /** 获取 WMPF SDK 版本号，失败时返回空串 */
    public static String getWMPFSDKVersion() {
        String version = "";
        try {
            String wmpfSdkVersion = WxaApiManager.INSTANCE.getWMPFSDKVersion();
            if (wmpfSdkVersion != null) {
                version = wmpfSdkVersion;
            }
        } catch (Throwable t) {
        }
        return version;
    }

    // ==================== 打开/关闭小游戏 ====================

    /**
     * 打开小游戏。
     * 授权码请求会转发给 C#（同 checkAndLogin）。
     */
    public static void openMiniGame(String appId) {
        try {
            // The launch result goes through dispatchLaunchResult, which derives success from the
            // result code.
            WxaApiManager.INSTANCE.openMiniGame(getContext(), appId, null, buildAuthCodeCallback(), new LaunchGameListener() {
                @Override
                public void onLaunchResult(LaunchGameResult result) {
                    dispatchLaunchResult(result);
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "openMiniGame failed", t);
            // Exception replies use code -1 and echo the requested appId, matching the shape of
            // SDK-reported launch failures.
            sendToUnity("onLaunchResult", buildResultJson(false, t.getMessage(), appId, -1));
        }
    }

    /**
     * launchGame（openMiniGame 的别名）
     */
    public static void launchGame(String appId) {
        openMiniGame(appId);
    }

    /**
     * 关闭小游戏。
     *
     * @param allowBackgroundRunning true=允许后台运行
     * @return 是否操作成功
     */
    public static boolean closeGame(String appId, boolean allowBackgroundRunning) {
        boolean ok = false;
        try {
            // Any exception makes closeGame return false, the same value as an SDK refusal.
            ok = WxaApiManager.INSTANCE.closeGame(appId, allowBackgroundRunning);
            StringBuilder sb = new StringBuilder();
            sb.append("closeGame: appId=").append(appId)
              .append(", allowBackgroundRunning=").append(allowBackgroundRunning)
              .append(", result=").append(ok);
            return ok;
        } catch (Throwable t) {
            Log.e(TAG, "closeGame failed", t);
            return false;
        }
    }

    // ==================== 授权码回调构造（SDK -> Java -> C#） ====================

    /**
     * 构造授权码回调。
     */
    private static GetAuthCodeCallback buildAuthCodeCallback() {
        // The receiver is stored before Unity is notified, so a C# reply that arrives at once
        // still finds a pending callback. A second request before the reply replaces the stored
        // receiver.
        return new GetAuthCodeCallback() {
            @Override
            public void execute(Function1<? super String, Unit> receiver) {
                // 缓存 SDK 传来的回调，等 C# 调 provideAuthCode 时再完成
                setPendingAuthCallback(receiver);
                // 同时通知 C# 去拿授权码
                forwardToUnity("onRequestAuthCode", "{}");
            }
        };
    }

    /**
     * 设置待完成的授权码回调（供匿名回调类使用）。
     */
    public static void setPendingAuthCallback(Function1 callback) {
        // The raw Function1 parameter lets the wildcard-typed SDK receiver be stored in the
        // Function1<String, Unit> field without a cast.
        sPendingAuthCallback = callback;
    }

    // ==================== 工具 ====================

    private static Application getApplication() {
        Context context = getContext();
        // The cast to Application holds because getApplicationContext on an Android activity
        // returns its Application.
        return (Application) context.getApplicationContext();
    }

    /** 获取当前 Unity Activity */
    private static Context getContext() {
        return UnityPlayer.currentActivity;
    }

    /** 构造进度回调 JSON（公开方法，供回调类使用） */
    public static String progressJson(int progress, String extra) {
        return buildProgressJson(progress, extra);
    }

    /** 构造进度回调 JSON，格式 {progress, state} */
    private static String buildProgressJson(int progress, String extra) {
        try {
            JSONObject obj = new JSONObject();
            // A null extra becomes "", so the state key is always present on the normal path.
            obj.put("progress", progress);
            obj.put("state", extra != null ? extra : "");
            return obj.toString();
        } catch (Throwable t) {
            // The fallback JSON drops the state key and keeps only progress.
            return "{\"progress\":" + progress + "}";
        }
    }

    /** 构造结果回调 JSON（公开方法，供回调类使用） */
    public static String resultJson(boolean success, String errMsg, String appId, int code) {
        return buildResultJson(success, errMsg, appId, code);
    }

    /** 构造结果回调 JSON，格式 {success, errMsg, code, appId(可选)} */
    private static String buildResultJson(boolean success, String errMsg, String appId, int code) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("success", success);
            // The appId key is added only when non-null; init, login and download pass null, so
            // their JSON has no appId.
            obj.put("errMsg", errMsg != null ? errMsg : "");
            obj.put("code", code);
            if (appId != null) {
                obj.put("appId", appId);
            }
            return obj.toString();
        } catch (Throwable t) {
            // The fallback keeps only success, so C# must cope with errMsg and code being absent.
            return "{\"success\":" + success + "}";
        }
    }

    /**
     * 把 LaunchGameResult 转 JSON 发给 Unity（公开方法，供回调类使用）
     */
    public static void dispatchLaunchResult(LaunchGameResult result) {
        handleLaunchResult(result);
    }

    /**
     * 处理 LaunchGameResult，转 JSON 发给 Unity
     */
    private static void handleLaunchResult(LaunchGameResult result) {
        // Success means a non-null result with code 0. A null result gives
        // {"success":false,"errMsg":"result is null","code":-1} with no appId.
        boolean success = result != null && result.getCode() == 0;
        String msg = result != null ? result.getMsg() : "result is null";
        int code = result != null ? result.getCode() : -1;
        String appId = result != null ? result.getGameAppId() : null;
        sendToUnity("onLaunchResult", buildResultJson(success, msg, appId, code));
    }

    /**
     * 发送消息到 Unity（公开方法，供回调类使用）
     */
    public static void forwardToUnity(String methodName, String msg) {
        sendToUnity(methodName, msg);
    }

    /**
     * 调 UnityPlayer.UnitySendMessage 把结果发回 C#。
     * Unity 侧回调对象须有同名方法接收（消息名 + JSON 字符串参数）。
     */
    private static void sendToUnity(String methodName, String json) {
        try {
            // A null payload is sent as "", and send failures are logged with the method name so
            // nothing is thrown back into SDK callbacks.
            UnityPlayer.UnitySendMessage(sUnityObject, methodName, json != null ? json : "");
        } catch (Throwable t) {
            Log.e(TAG, "UnitySendMessage failed: " + methodName, t);
        }
    }
}
