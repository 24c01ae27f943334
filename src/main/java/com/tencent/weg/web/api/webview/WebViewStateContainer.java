/*
 * Hosts a web view with the loading and error views made by the registered WebUIFactoryService,
 * and shows the error view when the web view reports a load failure. setWebView must run first: it
 * fills the container, attaches both views and registers this object for the web view's
 * WebViewEvent callbacks, which is how onReceivedError reaches showError. Detaching from the
 * window reverses this by detaching both views and unregistering the handler.
 */
package com.tencent.weg.web.api.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.service.WebUIFactoryService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.ui.IErrorView;
import com.tencent.weg.web.api.ui.ILoadingView;

/**
 * 用来显示 WebView 的各种状态，例如正常显示、加载中、加载失败。外部不需要关注此类。
 */
public class WebViewStateContainer extends FrameLayout implements DefaultWebViewEvent {

    /**
     * Null until setWebView runs, and stays null if the factory returned no error view, in which
     * case showError does nothing.
     */
    private IErrorView mErrorView;
    private ILoadingView mLoadingView;

    public WebViewStateContainer(Context context) {
        super(context);
    }

    public WebViewStateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewStateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewStateContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setWebView(BaseWEGWebView webView, AbsStartupParams startupParams) {
        // Clears any earlier children so a reused container does not keep a previous web view.
        removeAllViews();
        addView(webView);

        ILoadingView loadingView = WebServiceManager.get(WebUIFactoryService.class).createLoadingView();
        IErrorView errorView = WebServiceManager.get(WebUIFactoryService.class).createErrorView();
        if (loadingView != null) {
            loadingView.attach(this, webView, startupParams);
            // The loading view is shown at once, while the error view is only attached and waits
            // for showError.
            loadingView.show();
            mLoadingView = loadingView;
        }
        if (errorView != null) {
            errorView.attach(this, webView, startupParams);
            mErrorView = errorView;
        }

        // Without this registration onReceivedError is never called for this web view.
        WebEventManager.registerEvent(webView, WebViewEvent.class, this);
    }

    @Override
    public void onReceivedError(IWebView webView, int errorCode, String description) {
        showError();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each view is detached only if it was created; both stay null when setWebView never ran.
        if (this.mErrorView != null) {
            this.mErrorView.detach();
        }

        if (this.mLoadingView != null) {
            this.mLoadingView.detach();
        }

        // 主动取消注册事件 handler
        WebEventManager.unregisterEvent(WebViewEvent.class, this);
        super.onDetachedFromWindow();
    }

    public void showError() {
        if (mErrorView != null) {
            mErrorView.show();
        }
    }
}
