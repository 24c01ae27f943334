/*
 * Exposes device features to page JavaScript as bridge methods: media picking and capture,
 * clipboard, safe-area and system info, screen orientation, system bar styling, toast and
 * vibration. Each method gets the calling web view, its parameters and a BridgeCallback through
 * annotations. Most methods answer that callback directly with success, sometimes carrying a JSON
 * object, or with an error message. Media picking and capture hand the callback to
 * MediaChooseUtil, which answers it. Bar styling goes through ImmersionBar.
 */
package com.tencent.weg.web.base.bridge.impl;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingParam;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.BridgeDoc;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIModule;
import com.tencent.weg.web.api.bridge.JSAPIScene;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.base.util.MediaChooseUtil;
import com.tencent.weg.web.base.util.immersionbar.ImmersionBar;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@JSAPIModule(name = "设备模块")
public class DeviceAPI implements IWebBridge {
    private static final String TAG = "DeviceAPI";

    /**
     * Values of the page's type parameter for chooseMedia.
     */
    private static final int TYPE_IMG = 0;
    private static final int TYPE_VIDEO = 1;

    /**
     * Values placed in the orientation field by getScreenOrientation.
     */
    private static final int ORIENTATION_LAND = 0;
    private static final int ORIENTATION_PORTAL = 1;

    @JSAPI(desc = "选择图片/视频")
    public void chooseMedia(
            @BindingWebView BaseWEGWebView webView,
            @BindingParam(desc = "0-图片，1-视频", value = "type", defaultValue = "0") int type,
            @BindingParam(desc = "是否支持多选", value = "supportMulti", defaultValue = "false") boolean supportMulti,
            @BindingCallback(desc = @BridgeDoc(desc = "uri地址数组", key = "path", type = "array")) BridgeCallback callback) {
        String mimeType;
        if (type == TYPE_VIDEO) {
            mimeType = "video/*";
        } else {
            mimeType = "image/*";
        }

        MediaChooseUtil.chooseMedia(webView, mimeType, supportMulti, callback);
    }

    @JSAPI(desc = "复制内容到粘贴板")
    public void copyText(
            @BindingWebView BaseWEGWebView webView,
            @BindingParam(desc = "文本内容", value = "text") String text,
            @BindingCallback BridgeCallback callback) {
        try {
            ClipboardManager cm = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is empty because only the text is used. Any Throwable from the
            // service lookup or the clipboard write becomes a copy failed error rather than
            // escaping.
            ClipData clipData = ClipData.newPlainText("", text);
            cm.setPrimaryClip(clipData);
            callback.success();
        } catch (Throwable e) {
            callback.error("copy failed");
        }
    }

    @JSAPI(desc = "获取安全区高度, 悬浮模式全返回的0", scene = JSAPIScene.SCENE_ALL)
    public void getSafeAreaInsets(@BindingWebView BaseWEGWebView webView, @BindingCallback(
            desc = { @BridgeDoc(desc = "左边安全距离", key = "left", type = "number"),  @BridgeDoc(desc = "上面安全距离", key = "top", type = "number"),
                    @BridgeDoc(desc = "右边安全距离", key = "right", type = "number"), @BridgeDoc(desc = "下面安全距离", key = "bottom", type = "number")}
    ) BridgeCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Without a UI presenter there are no insets to read, so all four are reported as 0.
            if (webView.getUIPresenter() == null) {
                jsonObject.put("left", 0);
                jsonObject.put("top", 0);
                jsonObject.put("right", 0);
                jsonObject.put("bottom", 0);
            } else {
                // The presenter returns pixels in the order left, top, right, bottom. Each is
                // converted with pxToDp before being sent to the page.
                int[] insets = webView.getUIPresenter().getSafeAreaInsets();
                jsonObject.put("left", UIUtil.pxToDp(insets[0]));
                jsonObject.put("top", UIUtil.pxToDp(insets[1]));
                jsonObject.put("right", UIUtil.pxToDp(insets[2]));
                jsonObject.put("bottom", UIUtil.pxToDp(insets[3]));
            }
            callback.success(jsonObject);
        } catch (JSONException e) {
            callback.error("get system info failed, cause=" + e);
        }
    }

    @JSAPI(desc = "获取当前屏幕方向")
    public void getScreenOrientation(@BindingWebView BaseWEGWebView webView, @BindingCallback(
            desc = { @BridgeDoc(desc = "0-横屏，1-竖屏", key = "orientation", type = "number")}
    ) BridgeCallback callback) {
        try {
            Activity activity = UIUtil.getActivityFromContext(webView.getContext());
            if (activity != null) {
                int orientation;
                // Only an explicit SCREEN_ORIENTATION_PORTRAIT request counts as 1. Sensor
                // portrait, unspecified and every other requested value report 0. This is the
                // activity's requested orientation, not the device's current rotation.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    orientation = ORIENTATION_PORTAL;
                } else {
                    orientation = ORIENTATION_LAND;
                }
                // Builds the result from text, e.g. {"orientation":1} for a portrait-locked
                // activity.
                callback.success(new JSONObject("{\"orientation\":" + orientation + "}"));
            } else {
                callback.error("WebView doesn't attached to window");
            }
        } catch (Throwable e) {
            WebLog.e(TAG, "getScreenOrientation failed", e);
            callback.error("get screenOrientation failed, cause=" + e);
        }
    }

    @JSAPI(desc = "获取系统信息")
    public void getSystemInfo(@BindingWebView BaseWEGWebView webView, @BindingCallback(
            desc = {@BridgeDoc(desc = "品牌", key = "brand", type = "string"),
                    @BridgeDoc(desc = "型号", key = "model", type = "string"),
                    @BridgeDoc(desc = "Android 设备DPI/iOS 设备 scale", key = "pixelRatio", type = "number"),
                    @BridgeDoc(desc = "屏幕宽度", key = "screenWidth", type = "number"),
                    @BridgeDoc(desc = "屏幕高度", key = "screenHeight", type = "number"),
                    @BridgeDoc(desc = "容器宽度", key = "webViewWidth", type = "number"),
                    @BridgeDoc(desc = "容器高度", key = "webViewHeight", type = "number"),
                    @BridgeDoc(desc = "平台，Android/iOS", key = "platform", type = "string"),
                    @BridgeDoc(desc = "系统版本", key = "system", type = "string"),
                    @BridgeDoc(desc = "Web SDK版本Code", key = "sdkVersionCode", type = "string"),
                    @BridgeDoc(desc = "Web SDK版本名", key = "sdkVersionName", type = "string"),
                    @BridgeDoc(desc = "当前系统语言", key = "language", type = "string")
            }
    ) BridgeCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            // pixelRatio is the display density, e.g. 3.0 on a 480 dpi screen. The webView sizes
            // are measured values, so they read 0 if the view has not been measured yet.
            jsonObject.put("pixelRatio", webView.getView().getContext().getResources().getDisplayMetrics().density);
            jsonObject.put("screenWidth", UIUtil.getFullScreenWidth(webView.getContext()));
            jsonObject.put("screenHeight", UIUtil.getFullScreenHeight(webView.getContext()));
            jsonObject.put("webViewWidth", webView.getView().getMeasuredWidth());
            jsonObject.put("webViewHeight", webView.getView().getMeasuredHeight());
            jsonObject.put("platform", "Android");
            // system is the API level as text, e.g. "33", not the release name.
            jsonObject.put("system", String.valueOf(Build.VERSION.SDK_INT));
            // Both SDK version fields come from the WebConfigService registered with
            // WebServiceManager.
            jsonObject.put("sdkVersionCode", WebServiceManager.get(WebConfigService.class).getSdkVersionCode());
            jsonObject.put("sdkVersionName", WebServiceManager.get(WebConfigService.class).getSdkVersionName());
            jsonObject.put("language", Locale.getDefault().getLanguage());
            callback.success(jsonObject);
        } catch (JSONException e) {
            callback.error("get system info failed, cause=" + e);
        }
    }

    @JSAPI(desc = "设置当前屏幕方向", scene = JSAPIScene.SCENE_PAGE)
    public void requestScreenOrientation(@BindingWebView BaseWEGWebView webView,
                                         @BindingParam(desc = "屏幕方向：1-自动旋转，2-锁定竖屏，3锁定横屏，4-竖屏自动旋转，5-横屏自动旋转", required = true, value = "orientation") int orientation,
                                         @BindingCallback BridgeCallback callback) {
        try {
            Activity activity = UIUtil.getActivityFromContext(webView.getContext());
            if (activity != null) {
                // Maps the page's codes onto ActivityInfo constants: 1 full sensor, 2 portrait, 3
                // landscape, 4 sensor portrait, 5 sensor landscape. Any other code leaves the
                // orientation unchanged but still reports success.
                if (orientation == 1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else if (orientation == 2) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == 4) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (orientation == 3) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == 5) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                callback.success();
            } else {
                callback.error("WebView doesn't attached to window");
            }
        } catch (Throwable e) {
            WebLog.e(TAG, "request screenOrientation failed", e);
            callback.error("request screenOrientation failed, cause=" + e);
        }
    }

    @JSAPI(desc = "设置系统导航栏样式", isAndroidOnly = true)
    public void setNavigationBarStyle(@BindingWebView BaseWEGWebView webView,
                                      @BindingParam(desc = "背景是否为黑色", value = "isDark") boolean isDark,
                                      @BindingCallback BridgeCallback callback) {

        // The activity is found from the view. When none is found nothing is styled, yet success
        // is still reported.
        Activity activity = UIUtil.getActivityFromView(webView);
        if (activity != null) {
            int color;

            // isDark describes the bar background. A black bar gets light icons because dark icons
            // are passed !isDark = false, and a white bar gets dark icons.
            if (isDark) {
                color = Color.BLACK;
            } else {
                color = Color.WHITE;
            }
            IWebUIPresenter uiPresenter = webView.getUIPresenter();
            // The tab bar, when present, gets the same color so it matches the system navigation
            // bar.
            if (uiPresenter != null && uiPresenter.getTabBar() != null) {
                uiPresenter.getTabBar().setSystemNavigationBarBackground(color);
            }
            ImmersionBar.setNavigationBarIconDark(activity, !isDark);
            activity.getWindow().setNavigationBarColor(color);
        }
        callback.success();

    }

    @JSAPI(desc = "设置状态栏字体颜色")
    public void setStatusBarStyle(@BindingWebView BaseWEGWebView webView,
                                  @BindingParam(desc = "字体是否为黑色", value = "isDark") boolean isDark,
                                  @BindingCallback BridgeCallback callback) {
        Activity activity = UIUtil.getActivityFromView(webView);
        if (activity != null) {
            // Here isDark refers to the status bar text color and is passed straight to
            // ImmersionBar. A missing activity is skipped and success is still reported.
            ImmersionBar.doAdjustStatusBarColor(activity, isDark);
        }
        callback.success();
    }


    @JSAPI(desc = "显示toast")
    public void showToast(
            @BindingWebView BaseWEGWebView webView,
            @BindingParam(desc = "toast文案", value = "text") String text,
            @BindingCallback BridgeCallback callback) {
        // Shows a short toast with the page's text and reports success at once, without waiting
        // for it to appear.
        Toast.makeText(webView.getContext(), text, Toast.LENGTH_SHORT).show();
        callback.success();
    }

    @JSAPI(desc = "拍照")
    public void takePhoto(@BindingWebView BaseWEGWebView webView,
                    @BindingCallback(desc = @BridgeDoc(desc = "uri地址", key = "path", type = "string")) BridgeCallback callback) {
        // MediaChooseUtil takes the callback and answers it with the captured photo's uri.
        MediaChooseUtil.takePhoto(webView, callback);
    }

    @JSAPI(desc = "拍摄视频", isAndroidOnly = true)
    public void takeVideo(@BindingWebView BaseWEGWebView webView,
                          @BindingCallback(desc = @BridgeDoc(desc = "uri地址", key = "path", type = "string")) BridgeCallback callback) {
        MediaChooseUtil.recordVideo(webView, callback);
    }

    @JSAPI(desc = "震动")
    public void vibrate(@BindingWebView BaseWEGWebView webView,
                        @BindingParam(desc = "震动时长，单位毫秒", value = "duration") long duration,
                        @BindingCallback BridgeCallback callback) {
        Vibrator vibrator = (Vibrator) webView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // duration is in milliseconds, e.g. 200 gives a brief buzz. Success is reported as soon as
        // the request is made.
        vibrator.vibrate(duration);
        callback.success();
    }
}
