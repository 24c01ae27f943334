/*
 * Maps WebView lifecycle callbacks onto two outputs. Attach, detach, show and hide become named
 * events ("on_create", "on_destroy", "on_show", "on_hide"). These are sent to the WebEventReceiver
 * under the id of the view's start params. Create, destroy, pause, recycle and resume are
 * forwarded to WebViewLifecycleDispatcher with this instance.
 */
package com.tencent.weg.web.game.bridge;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.event.WebEventReceiver;
import com.tencent.weg.web.api.event.impl.DefaultWebViewLifecycleEvent;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.FloatStartupParams;
import com.tencent.weg.web.api.webview.IWebView;

import unnamed.WebViewLifecycleDispatcher;

public class GameWebViewLifecycleEvent implements DefaultWebViewLifecycleEvent {

    @Override
    public void onAttach(IWebView webView) {
        // Attach is reported as "on_create" only for views started with FloatStartupParams; for
        // other start params it sends nothing.
        if (webView.getStartParams() instanceof FloatStartupParams) {
            WebEventManager.get(WebEventReceiver.class).onReceiveEvent(webView.getStartParams().getId(), "on_create",
                "");
        }
    }

    @Override
    public void onCreate(IWebView webView, AbsStartupParams startupParams, boolean isPrepare) {
        // The startupParams argument and the isPrepare flag are forwarded unchanged.
        WebViewLifecycleDispatcher.onStartup(this, webView, startupParams, isPrepare);
    }

    @Override
    public void onDestroy(IWebView webView) {
        WebViewLifecycleDispatcher.onResume(this, webView);
    }

    @Override
    public void onDetach(IWebView webView) {
        // Mirrors onAttach: detach is reported as "on_destroy" only for views started with
        // FloatStartupParams.
        if (webView.getStartParams() instanceof FloatStartupParams) {
            WebEventManager.get(WebEventReceiver.class).onReceiveEvent(webView.getStartParams().getId(), "on_destroy",
                    "");
        }
    }

    @Override
    public void onHide(IWebView webView) {
        // Unlike attach and detach, show and hide are reported for every kind of start params.
        // getStartParams() must be non-null here, or getId() throws NullPointerException.
        WebEventManager.get(WebEventReceiver.class).onReceiveEvent(webView.getStartParams().getId(),
                "on_hide", "");
    }

    @Override
    public void onPause(IWebView webView) {
        WebViewLifecycleDispatcher.onStart(this, webView);
    }

    @Override
    public void onRecycle(IWebView webView) {
        WebViewLifecycleDispatcher.onDestroy(this, webView);
    }

    @Override
    public void onResume(IWebView webView) {
        WebViewLifecycleDispatcher.onAttach(this, webView);
    }

    @Override
    public void onShow(IWebView webView) {
        WebEventManager.get(WebEventReceiver.class).onReceiveEvent(webView.getStartParams().getId(),
                "on_show", "");
    }
}
