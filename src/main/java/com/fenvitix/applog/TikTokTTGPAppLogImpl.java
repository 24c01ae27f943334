/*
 * Reports game lifecycle events (install, register, login, launch), custom events and shared user
 * parameters to the TTGP app-log service. Each public method logs the call, then wraps its work in
 * a Runnable given to ensureInitAndRun, which hands it to TikTokAuth.ensureTTGPInitialized. Inside
 * each Runnable, IAppLogService is looked up from TTGPSdk afresh and any Throwable is logged, so
 * no method returns a status. The instance keeps no state between calls.
 */
package com.fenvitix.applog;

import com.bytedance.tiktok.game.api.TTGPSdk;
import com.bytedance.tiktok.game.applog.api.CommonParams;
import com.bytedance.tiktok.game.applog.api.IAppLogService;
import com.bytedance.tiktok.game.applog.api.event.GameInstallEvent;
import com.bytedance.tiktok.game.applog.api.event.GameLaunchEvent;
import com.bytedance.tiktok.game.applog.api.event.GameLoginEvent;
import com.bytedance.tiktok.game.applog.api.event.GameRegisterEvent;
import com.fenvitix.auth.TikTokAuth;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TikTokTTGPAppLogImpl {

    public TikTokTTGPAppLogImpl() {
        INTLLog.i("TikTokTTGPAppLogImpl created");
    }

    /**
     * Sends a GameInstallEvent; a missing service is logged and skipped, not retried.
     */
    public void reportInstall() {
        INTLLog.i("TikTokTTGPAppLogImpl reportInstall");
        // The work is passed as a Runnable instead of being done here, so
        // TikTokAuth.ensureTTGPInitialized decides when, and on which thread, it runs.
        ensureInitAndRun(new Runnable() {
            @Override
            public void run() {
                try {
                    // The service is fetched inside the task on every call rather than cached, so
                    // each report uses whatever TTGPSdk returns at run time.
                    IAppLogService service = TTGPSdk.getService(IAppLogService.class);
                    if (service == null) {
                        INTLLog.e("TikTokTTGPAppLogImpl reportInstall: IAppLogService is null");
                        return;
                    }
                    service.onEvent(new GameInstallEvent());
                    INTLLog.i("TikTokTTGPAppLogImpl reportInstall done");
                } catch (Throwable t) {
                    INTLLog.e("TikTokTTGPAppLogImpl reportInstall failed: " + t.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as reportInstall, but sends a GameRegisterEvent.
     */
    public void reportRegister() {
        INTLLog.i("TikTokTTGPAppLogImpl reportRegister");
        ensureInitAndRun(new Runnable() {
            @Override
            public void run() {
                try {
                    IAppLogService service = TTGPSdk.getService(IAppLogService.class);
                    if (service == null) {
                        INTLLog.e("TikTokTTGPAppLogImpl reportRegister: IAppLogService is null");
                        return;
                    }
                    service.onEvent(new GameRegisterEvent());
                    INTLLog.i("TikTokTTGPAppLogImpl reportRegister done");
                } catch (Throwable t) {
                    INTLLog.e("TikTokTTGPAppLogImpl reportRegister failed: " + t.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as reportInstall, but sends a GameLoginEvent.
     */
    public void reportLogin() {
        INTLLog.i("TikTokTTGPAppLogImpl reportLogin");
        ensureInitAndRun(new Runnable() {
            @Override
            public void run() {
                try {
                    IAppLogService service = TTGPSdk.getService(IAppLogService.class);
                    if (service == null) {
                        INTLLog.e("TikTokTTGPAppLogImpl reportLogin: IAppLogService is null");
                        return;
                    }
                    service.onEvent(new GameLoginEvent());
                    INTLLog.i("TikTokTTGPAppLogImpl reportLogin done");
                } catch (Throwable t) {
                    INTLLog.e("TikTokTTGPAppLogImpl reportLogin failed: " + t.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as reportInstall, but sends a GameLaunchEvent.
     */
    public void reportLaunch() {
        INTLLog.i("TikTokTTGPAppLogImpl reportLaunch");
        ensureInitAndRun(new Runnable() {
            @Override
            public void run() {
                try {
                    IAppLogService service = TTGPSdk.getService(IAppLogService.class);
                    if (service == null) {
                        INTLLog.e("TikTokTTGPAppLogImpl reportLaunch: IAppLogService is null");
                        return;
                    }
                    service.onEvent(new GameLaunchEvent());
                    INTLLog.i("TikTokTTGPAppLogImpl reportLaunch done");
                } catch (Throwable t) {
                    INTLLog.e("TikTokTTGPAppLogImpl reportLaunch failed: " + t.getMessage());
                }
            }
        });
    }

    /**
     * @param paramsJson JSON 字符串（可为 {@code null}），作为事件参数上报；为空或 "{}" 时不带参数
     */
    public void reportCustomEvent(String eventName, String paramsJson) {
        // The event name is passed on unchecked, including null or empty values.
        INTLLog.i("TikTokTTGPAppLogImpl reportCustomEvent eventName=" + eventName);
        ensureInitAndRun(new Runnable() {
            @Override
            public void run() {
                try {
                    IAppLogService service = TTGPSdk.getService(IAppLogService.class);
                    if (service == null) {
                        INTLLog.e("TikTokTTGPAppLogImpl reportCustomEvent: IAppLogService is null");
                        return;
                    }
                    JSONObject json = null;
                    // Unparsable JSON also leaves json null, so the event is still sent without
                    // parameters: "{bad" logs an error and reports eventName with null. "{ }" with
                    // a space does not match the equals check and is parsed into an empty object.
                    if (paramsJson != null && !paramsJson.isEmpty() && !paramsJson.equals("{}")) {
                        try {
                            json = new JSONObject(paramsJson);
                        } catch (JSONException e) {
                            INTLLog.e("TikTokTTGPAppLogImpl reportCustomEvent: invalid JSON params: " + e.getMessage());
                        }
                    }
                    service.onEvent(eventName, json);
                    INTLLog.i("TikTokTTGPAppLogImpl reportCustomEvent done, eventName=" + eventName);
                } catch (Throwable t) {
                    INTLLog.e("TikTokTTGPAppLogImpl reportCustomEvent failed: " + t.getMessage());
                }
            }
        });
    }

    /**
     * Builds a CommonParams from the five values in argument order and sets it on the service,
     * null values included; only openId and userId are logged.
     */
    public void setCommonParams(String openId, String userId, String userNickName, String userIcon, String advertisingId) {
        INTLLog.i("TikTokTTGPAppLogImpl setCommonParams openId=" + openId + " userId=" + userId);
        ensureInitAndRun(new Runnable() {
            @Override
            public void run() {
                try {
                    IAppLogService service = TTGPSdk.getService(IAppLogService.class);
                    if (service == null) {
                        INTLLog.e("TikTokTTGPAppLogImpl setCommonParams: IAppLogService is null");
                        return;
                    }
                    CommonParams commonParams = new CommonParams(openId, userId, userNickName, userIcon, advertisingId);
                    service.setCommonParams(commonParams);
                    INTLLog.i("TikTokTTGPAppLogImpl setCommonParams done");
                } catch (Throwable t) {
                    INTLLog.e("TikTokTTGPAppLogImpl setCommonParams failed: " + t.getMessage());
                }
            }
        });
    }

    /**
     * Shared by every public method. It passes the task and an error callback to
     * TikTokAuth.ensureTTGPInitialized. On init failure this class only logs the code and message,
     * and nothing here retries the task.
     */
    private void ensureInitAndRun(Runnable task) {
        TikTokAuth.ensureTTGPInitialized(task, new TikTokAuth.InitErrorCallback() {
            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
                INTLLog.e("TikTokTTGPAppLogImpl TTGP SDK init failed: " + errorCode + ", " + errorMsg);
            }
        });
    }
}
