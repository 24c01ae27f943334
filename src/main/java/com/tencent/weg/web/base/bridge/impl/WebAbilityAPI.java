/*
 * Implements the page-level methods that a web page can call through the bridge. Each method
 * receives the bound web view and a callback, and each outcome, success or error, is reported
 * through that callback. Page actions either drive the view's own history or call the shared
 * WebActionService with the page id taken from the view's start parameters. Both image savers
 * first run the album name through hasParentSegment, then decode a Bitmap and hand it to
 * MediaUtil. The URL variant downloads asynchronously through the single OkHttpClient field, so
 * its results are posted back through the view.
 */
package com.tencent.weg.web.base.bridge.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingParam;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.BridgeDoc;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIModule;
import com.tencent.weg.web.api.bridge.JSAPIScene;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.bridge.WebBridgeManager;
import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.interceptor.WebSchemePermissionInterceptor;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.ui.ILoadingView;
import com.tencent.weg.web.api.ui.ITabBar;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.base.util.MediaUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [Web能力模块] 提供页面管理、返回、跳转、保存图片等能力
 */
@JSAPIModule(name = "Web能力模块")
public class WebAbilityAPI implements IWebBridge {

    private static final String TAG = "WebAbilityAPI";

    /**
     * One client per instance is reused by every saveImageToAlbum call, so those downloads share
     * its connection pool and dispatcher.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * [Web能力模块]调用原生返回
     */
    @JSAPI(desc = "返回上一页")
    public void goBack(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingCallback BridgeCallback callback
    ) {
        // When there is no history left, the back action closes the whole page instead of doing
        // nothing.
        if (bridgeWebView.canGoBack()) {
            bridgeWebView.goBack();
        } else {
            // 无法返回时关闭当前页面
            WebServiceManager.get(WebActionService.class).closePage(bridgeWebView.getStartParams().getId());
        }
        // Success is reported in both branches, including when the page was closed rather than
        // navigated.
        callback.success();
    }

    /**
     * [Web能力模块]调用原生跳转下一页
     */
    @JSAPI(desc = "跳转下一页")
    public void goForward(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingCallback BridgeCallback callback
    ) {
        // When there is no forward history this does nothing, yet the caller still gets success,
        // so the result does not say whether navigation happened.
        if (bridgeWebView.canGoForward()) {
            bridgeWebView.goForward();
        }
        callback.success();
    }

    /**
     * [Web能力模块]移除当前web
     */
    @JSAPI(desc = "移除当前web", scene = JSAPIScene.SCENE_FLOAT)
    public void removeWeb(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingCallback BridgeCallback callback
    ) {
        // This is the float-scene counterpart of closePage. It removes the container by the same
        // start-params id, through remove instead of closePage.
        WebServiceManager.get(WebActionService.class).remove(bridgeWebView.getStartParams().getId());
        callback.success();
    }

    /**
     * [Web能力模块]关闭当前页面
     */
    @JSAPI(desc = "关闭当前页面", scene = JSAPIScene.SCENE_PAGE)
    public void closePage(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingCallback BridgeCallback bridgeCallback
    ) {
        WebServiceManager.get(WebActionService.class).closePage(bridgeWebView.getStartParams().getId());
        bridgeCallback.success();
    }

    /**
     * [Web能力模块]通知原生H5加载完成
     */
    @JSAPI(desc = "通知原生H5加载完成，此时会隐藏loading，进度条会变成100")
    public void h5LoadFinish(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingCallback BridgeCallback bridgeCallback
    ) {
        // The presenter, loading view and tab bar may each be null. A missing part is skipped, and
        // the call still reports success.
        IWebUIPresenter webUIPresenter = bridgeWebView.getUIPresenter();
        if (webUIPresenter != null) {
            ILoadingView loadingView = webUIPresenter.getLoadingView();
            if (loadingView != null) {
                // Forcing the progress to 100 is what the loading view uses to finish and hide its
                // loading state.
                loadingView.setProgress(100);
            }
            ITabBar tabBar = webUIPresenter.getTabBar();
            if (tabBar != null) {
                tabBar.setIsRefreshing(false);
            }
        }
        bridgeCallback.success();
    }

    /**
     * 判断当前Web是否使用预热实例能力.
     */
    @JSAPI(desc = "判断当前页面是否使用了预热容器")
    public void isUsePreloadWebView(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingCallback(desc = @BridgeDoc(desc = "是否使用了预热容器", key = "result", type = "boolean"))
            BridgeCallback bridgeCallback
    ) {
        // The flag is read from the view's value store under "is_preload_web_view". If it was
        // never stored, it defaults to FALSE, so ordinary containers report false.
        boolean isUsePreloadWebView = bridgeWebView.getValueStore().get(
                "is_preload_web_view", Boolean.class, Boolean.FALSE
        ).booleanValue();

        try {
            JSONObject data = new JSONObject()
                    .put("result", isUsePreloadWebView);
            bridgeCallback.success(data);
        } catch (JSONException e) {
            bridgeCallback.error("创建JSON失败: " + e.getMessage());
        }
    }


    /**
     * 打开scheme.
     */
    @SuppressLint("QueryPermissionsNeeded")
    @JSAPI(desc = "打开scheme")
    public void openScheme(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingParam(value = "scheme", desc = "打开的scheme") String scheme,
            @BindingCallback(desc = @BridgeDoc(desc = "打开结果", key = "result", type = "boolean")) BridgeCallback bridgeCallback
    ) {
        // The scheme interceptor decides and launches. The bool resolver turns its answer into a
        // single boolean.
        boolean permissionGranted = WebInterceptorManager.getWithInterceptor(
                WebSchemePermissionInterceptor.class, DefaultInterceptorResolver.boolResolver
        ).handleScheme(bridgeWebView, scheme);
        try {
            // A denial is not sent as a bridge error. It is logged to the monitor service with the
            // common view attributes plus the scheme, and then returned as result=false.
            if (!permissionGranted) {
                Map attributes = MonitorUtil.buildCommonParams(bridgeWebView);
                attributes.put("scheme", scheme);
                WebServiceManager.get(WebMonitorService.class).error(bridgeWebView, "scheme_permission_denied", attributes);
            }
            JSONObject jsonObject = new JSONObject().put("result", permissionGranted);
            bridgeCallback.success(jsonObject);
        } catch (JSONException e) {
            bridgeCallback.error("openScheme failed, cause=" + e);
        }
    }

    /**
     * 保存Base64图片到系统相册
     *
     * @param bridgeWebView Web容器视图
     * @param base64Data    Base64编码的图片数据
     * @param albumName     保存到相册的相对目录名
     * @param callback      执行结果回调
     */
    @JSAPI(desc = "保存Base64图片到相册")
    public void saveBase64ImageToAlbum(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingParam(value = "base64", desc = "图片的base64") String base64Data,
            @BindingParam(value = "albumName", desc = "保存到相册的相对目录名", required = false, defaultValue = "") String albumName,
            @BindingCallback(desc = @BridgeDoc(desc = "保存结果", key = "result", type = "boolean")) BridgeCallback callback
    ) {
        // This check runs before any decoding, so a bad album name costs no work.
        if (hasParentSegment(albumName)) {
            callback.error("相册目录名不合法");
            return;
        }
        try {
            // 移除Base64前缀
            final String pureBase64 = base64Data.replaceAll("^data:image/\\w+;base64,", "");
            // Malformed Base64 makes decode throw IllegalArgumentException, which the outer catch
            // turns into an error callback.
            byte[] decodedBytes = Base64.decode(pureBase64, Base64.DEFAULT);

            // 检查图片格式
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            // BitmapFactory returns null for bytes that are not a supported image, so a null here
            // covers both wrong formats and corrupt data.
            if (bitmap == null) {
                callback.error("Base64图片格式不支持");
                return;
            }

            // 处理相册目录名
            String targetDir = TextUtils.isEmpty(albumName) ? "" : "/" + albumName;

            // 保存图片到相册
            boolean saveSuccess = MediaUtil.saveBitmapToGallery(
                    bridgeWebView.getContext(),
                    bitmap,
                    targetDir,
                    MediaUtil.getImageFileName("")
            );

            // 构建返回结果
            bridgeWebView.post(() -> {
                // Only this final result is posted to the view's thread. The earlier error
                // callbacks in this method fire directly on the calling thread.
                try {
                    JSONObject response = new JSONObject();
                    response.put("result", saveSuccess);
                    callback.success(response);
                } catch (JSONException e) {
                    callback.error("保存失败: " + e.getMessage());
                }
            });
        } catch (Exception e) {
            // This catches decode and save failures, such as bad Base64 or an exception from
            // MediaUtil, and reports their message.
            callback.error("保存Base64图片失败: " + e.getMessage());
        }
    }
    

    /**
     * 保存URL图片到系统相册
     *
     * @param bridgeWebView Web容器视图
     * @param imageUrl      图片的URL地址
     * @param albumName     保存到相册的相对目录名
     * @param callback      执行结果回调
     */
    @JSAPI(desc = "保存图片到相册")
    public void saveImageToAlbum(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingParam(value = "url", desc = "图片的url") String imageUrl,
            @BindingParam(value = "albumName", desc = "保存到相册的相对目录名", required = false) String albumName,
            @BindingCallback(desc = @BridgeDoc(desc = "保存结果", key = "result", type = "boolean")) BridgeCallback callback
    ) {
        // An empty or null URL is rejected before a request is built.
        if (TextUtils.isEmpty(imageUrl)) {
            callback.error("图片URL不能为空");
            return;
        }
        // This applies the same album-name check as the Base64 variant, before any network traffic
        // starts.
        if (hasParentSegment(albumName)) {
            callback.error("相册目录名不合法");
            return;
        }

        // 创建HTTP请求
        Request request = new Request.Builder().url(imageUrl).build();

        // 发起网络请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            // OkHttp calls both callbacks on its own background thread, so every callback result
            // below is posted through the view.
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, such as DNS, connection or timeout errors, arrive here with no
                // response to close.
                bridgeWebView.post(() ->
                        callback.error("下载图片失败: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // For a status such as 404, the response is closed before returning, because the
                // body stream below is never opened in this case.
                if (!response.isSuccessful()) {
                    response.close();
                    bridgeWebView.post(() ->
                            callback.error("下载图片失败，HTTP状态码: " + response.code()));
                    return;
                }

                // Try-with-resources closes the body stream on every path, including the early
                // return for an undecodable image.
                try (InputStream inputStream = response.body().byteStream()) {
                    // 解码图片流
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // A null Bitmap means the downloaded bytes are not a decodable image, for
                    // example an HTML error page that was served with status 200.
                    if (bitmap == null) {
                        bridgeWebView.post(() ->
                                callback.error("图片格式不支持或下载失败"));
                        return;
                    }

                    // 处理相册目录名
                    String targetDir = TextUtils.isEmpty(albumName) ? "" : "/" + albumName;
                    // The file name is derived from the URL here, while the Base64 variant passes
                    // an empty string.
                    String fileName = MediaUtil.getImageFileName(imageUrl);

                    // 保存图片到相册
                    boolean saveSuccess = MediaUtil.saveBitmapToGallery(
                            bridgeWebView.getContext(),
                            bitmap,
                            targetDir,
                            fileName
                    );

                    // 构建返回结果
                    bridgeWebView.post(() -> {
                        try {
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("result", saveSuccess);
                            callback.success(resultJson);
                        } catch (JSONException e) {
                            callback.error("保存失败: " + e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while decoding or saving are posted as an error, so the
                    // caller always gets one callback.
                    bridgeWebView.post(() ->
                            callback.error("处理图片失败: " + e.getMessage()));
                }
            }
        });
    }
    

    /**
     * Splits on both forward and back slashes and trims each piece, then reports whether any piece
     * is exactly "..". For example, "a/ .. /b" splits into "a", " .. " and "b", and the trimmed
     * middle piece matches, so it returns true. Names such as "a..b" and "..." do not match. A
     * null name returns false, which lets the optional albumName pass.
     */
    private static boolean hasParentSegment(String dir) {
        if (dir == null) {
            return false;
        }
        for (String part : dir.split("[/\\\\]")) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前支持的JSBridge名称列表
     *
     * @param bridgeWebView         webView
     * @param availableBridgesValue 结果回调
     */
    @JSAPI(desc = "获取当前支持的JSBridge")
    public void getAvailableBridge(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingCallback(desc = @BridgeDoc(desc = "可以调用的api数组，数组元素为字符串", key = "availableBridges", type = "array"))
            BridgeCallback availableBridgesValue
    ) {
        try {
            // Every registered bridge for this view arrives as an array of objects. Only their
            // "name" strings are kept.
            JSONArray availableBridge = WebBridgeManager.getAvailableBridge(bridgeWebView);
            JSONArray bridgeNames = new JSONArray();
            for (int i = 0; i < availableBridge.length(); i++) {
                JSONObject jsonObject = availableBridge.optJSONObject(i);
                String name = jsonObject.optString("name");
                // Entries with a missing or empty name are skipped, so the list can be shorter
                // than the number of bridges.
                if (!TextUtils.isEmpty(name)) {
                    bridgeNames.put(name);
                }
            }
            JSONObject jsonObject = new JSONObject().put("availableBridges", bridgeNames);
            availableBridgesValue.success(jsonObject);
        } catch (Throwable e) {
            availableBridgesValue.error("getAvailableBridge failed, cause=" + e);
        }
    }

    /**
     * 获取当前支持的JSBridge详细信息
     *
     * @param bridgeWebView         webView
     * @param availableBridgesValue 结果回调
     */
    @JSAPI(desc = "获取当前支持的JSBridge详细信息")
    public void getAvailableBridgeInfoDetail(
            @BindingWebView BaseWEGWebView bridgeWebView,
            @BindingCallback(desc = @BridgeDoc(desc = "可以调用的api数组", key = "availableBridges", type = "array"))
            BridgeCallback availableBridgesValue
    ) {
        try {
            // Unlike getAvailableBridge, this passes the full bridge descriptions through
            // unfiltered, under the same "availableBridges" key.
            JSONArray availableBridge = WebBridgeManager.getAvailableBridge(bridgeWebView);
            JSONObject jsonObject = new JSONObject().put("availableBridges", availableBridge);
            availableBridgesValue.success(jsonObject);
        } catch (Throwable e) {
            availableBridgesValue.error("getAvailableBridgeInfoDetail failed, cause=" + e);
        }
    }
}
