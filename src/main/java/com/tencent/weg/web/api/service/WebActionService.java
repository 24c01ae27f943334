/*
 * Action facade of the web SDK that joins the web service marker, IWebViewAction and the
 * IWebProcessAidlInterface binder interface. It exposes init, page, fragment and web view
 * creation, web view lookup, JavaScript execution, event broadcast to one or all web views, debug
 * entry control, and release. Most methods address a web view by its int id.
 */
package com.tencent.weg.web.api.service;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.IJSCallback;
import com.tencent.weg.web.api.IWebProcessAidlInterface;
import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.startup.ViewStartupParams;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebViewAction;

import java.util.Map;

public interface WebActionService extends IWebService, IWebViewAction, IWebProcessAidlInterface {

    /**
     * Declared by the binder interface this extends, so the service can be handed across Android
     * processes as a binder.
     */
    @Override
    IBinder asBinder();

    // region 【页面相关能力】
    void init(InitParams initParams);

    /**
     * Redeclared from a parent interface with a Nullable mark, so callers must handle a missing
     * screenshot.
     */
    @Override
    @Nullable
    public Bitmap getScreenshot(int webViewId);

    /**
     * The array is Nullable; check for null before reading position and size values.
     */
    @Nullable
    public int[] getWebPositionAndSize(int webViewId);

    public void loadUrl(int webViewId, String url);

    @Override
    public void reload(int webViewId);

    public void injectData(String data);

    public void enableInnerLog(boolean enable);

    public BaseWEGWebView findWebView(int webViewId);

    Fragment createFragment(AbsStartupParams startupParams, Bundle extras);

    /**
     * Unlike findWebView, which looks up by id, this takes a context and view startup params.
     */
    BaseWEGWebView createWebView(Context context, ViewStartupParams viewStartupParams);

    public void setWebBackgroundColor(int webViewId, String webBgColor);

    public void setWebBackgroundAlpha(int webViewId, float alpha);

    int open(Activity activity, AbsStartupParams absStartupParams);
    //endregion


    //region 【WebView相关操作】

    void setWebContentsDebuggingEnabled(boolean enable);

    //region js 相关

    public void executeJavaScript(int webViewId, String method, IJSCallback callback);

    /**
     * 向JS层发送事件，在所有webview广播callback event
     */
    public void sendEventToAllWebView(String eventName, String eventData);

    /**
     * 向JS层发送事件，这里给定浏览器id，定向向该webview广播callback event
     */
    public void sendEventToTargetWebView(int webViewId, String eventName, String eventData);

    @Override
    public void setMultiLanguageConfig(Map config);

    /********* webview调试框相关 ************/

    public void toggleDebugEntryVisible(int webViewId, boolean visible);

    public boolean isDebugEntryVisible(int webViewId);

    public void prepareWebView(int prepareUrl, String backUpData);

    public void clearPreparedWebView();

    public void closePage(int webViewId);

    /**
     * Redeclared from an inherited interface, so one release call serves both contracts.
     */
    @Override
    public void release();
    //endregion

    //endregion
}
