/*
 * Provides an error overlay for one web view: it appears when that page reports a load error and
 * disappears when a new load starts. attach inflates the overlay hidden, wires a retry button,
 * adds a debug float ball when the config service reports debug, and registers for web view
 * events. onReceivedError maps the error text to a reason and calls show(reason), which picks the
 * image, and onLoadStart hides the overlay again. Every other web view event is forwarded to
 * WebViewEventDispatcher.
 */
package com.tencent.weg.web.ui.hok.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebDebugService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.ui.IErrorView;
import com.tencent.weg.web.api.ui.IUI;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.api.webview.LoadErrorReason;
import com.tencent.weg.web.base.util.NetworkUtil;
import com.tencent.weg.web.game.bridge.R;

import unnamed.LoadFailedErrorView;
import unnamed.WebViewEventDispatcher;

public class WebErrorImpl implements IErrorView, DefaultWebViewEvent {

    private View root;
    private ImageView reasonImage;
    private BaseWEGWebView mWebView;

    @Override
    public void attach(ViewGroup container, final BaseWEGWebView webView, AbsStartupParams startParams) {
        mWebView = webView;
        // Passing false makes inflate return the inflated layout, so root is the overlay alone and
        // hiding it leaves the container visible.
        root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.weg_web_game_layout_error, container, false);
        container.addView(root);
        hide();
        root.findViewById(R.id.btn_retry).setOnClickListener(v -> {
            // Without a connection the tap does nothing and the overlay stays. With one, the page
            // reloads and the loading view is shown.
            if (NetworkUtil.isNetworkConnected(container.getContext())) {
                webView.reload();
                IWebUIPresenter uiPresenter = webView.getUIPresenter();
                if (uiPresenter != null) {
                    IUI loadingView = uiPresenter.getLoadingView();
                    if (loadingView != null) {
                        loadingView.show();
                    }
                }
            }
        });
        reasonImage = root.findViewById(R.id.iv_reason);

        // The float ball is pinned to the top-start corner of the error layout so it stays
        // reachable while the overlay covers the page.
        if (WebServiceManager.get(WebConfigService.class).isDebug()) {
            View floatBallView = WebServiceManager.get(WebDebugService.class).getDebugFloatBallView(container.getContext(), mWebView, false);
            if (floatBallView != null) {
                ViewGroup errorRoot = root.findViewById(R.id.error_root);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                errorRoot.addView(floatBallView, params);
            }
        }

        // Events from every web view arrive here, so the handlers below filter by start-param id.
        WebEventManager.registerEventWithLifecycle(webView, WebViewEvent.class, this);
    }

    @Override
    public void detach() {
        // Once the web view is cleared, onReceivedError and onLoadStart ignore all events. show,
        // hide and isVisible need root, so they only work between attach and detach.
        root = null;
        reasonImage = null;
        mWebView = null;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void hide() {
        root.setVisibility(View.GONE);
    }

    @Override
    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        LoadFailedErrorView.showLoadFailed(this);
    }

    @Override
    public void show(LoadErrorReason reason) {
        root.setVisibility(View.VISIBLE);
        // Any other reason keeps whatever image the layout or an earlier call set.
        if (reason == LoadErrorReason.LOAD_FAILED) {
            reasonImage.setImageResource(R.drawable.weg_web_webview_empty);
        } else if (reason == LoadErrorReason.NETWORK_UNAVAILABLE) {
            reasonImage.setImageResource(R.drawable.weg_web_webview_error);
        }
    }

    @Override
    public void onReceivedError(IWebView webView, int errorCode, String description) {
        // Every web view's error reaches every overlay: only this overlay's own page shows it.
        if (mWebView == null || webView.getStartParams().getId() != mWebView.getStartParams().getId()) {
            return;
        }
        if (description.equals("net::ERR_INTERNET_DISCONNECTED")) {
            // A disconnected error is ignored when the page's value store marks it as using
            // offline resources.
            if (Boolean.TRUE.equals(webView.getValueStore().get("is_use_offline_res", Boolean.class))) {
                return;
            }
        }
        LoadErrorReason reason;
        // Only a failed name lookup counts as no network. Every other description, such as
        // net::ERR_CONNECTION_REFUSED, or a disconnected error without offline resources, shows
        // the load-failed image.
        if (description.equals("net::ERR_NAME_NOT_RESOLVED")) {
            reason = LoadErrorReason.NETWORK_UNAVAILABLE;
        } else {
            reason = LoadErrorReason.LOAD_FAILED;
        }
        show(reason);
    }

    @Override
    public void onLoadStart(IWebView webView, String url) {
        if (mWebView == null) {
            return;
        }
        // A new load on this page clears the overlay, so a reload started by retry hides it before
        // the outcome is known.
        if (webView.getStartParams().getId() == mWebView.getStartParams().getId()) {
            hide();
        }
    }

    /**
     * The remaining callbacks are passed unchanged to WebViewEventDispatcher.
     */
    @Override
    public void onBack(IWebView webView) {
        WebViewEventDispatcher.onBack(this, webView);
    }

    @Override
    public void onBridgeReady(IWebView webView) {
        WebViewEventDispatcher.onBridgeReady(this, webView);
    }

    @Override
    public void onForward(IWebView webView) {
        WebViewEventDispatcher.onForward(this, webView);
    }

    @Override
    public void onImageLongClick(IWebView webView, String url) {
        WebViewEventDispatcher.onImageLongClick(this, webView, url);
    }

    @Override
    public void onLoadFinish(IWebView webView, String url) {
        WebViewEventDispatcher.onLoadFinish(this, webView, url);
    }

    @Override
    public void onLoadUrl(IWebView webView, String url) {
        WebViewEventDispatcher.onLoadUrl(this, webView, url);
    }

    @Override
    public void onOverScrolled(IWebView webView, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        WebViewEventDispatcher.onOverScrolled(this, webView, scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onProgressChanged(IWebView webView, int progress) {
        WebViewEventDispatcher.onProgressChanged(this, webView, progress);
    }

    @Override
    public void onReceiveFavicon(IWebView webView, Bitmap icon) {
        WebViewEventDispatcher.onReceiveFavicon(this, webView, icon);
    }

    @Override
    public void onReceiveTitle(IWebView webView, String title) {
        WebViewEventDispatcher.onReceiveTitle(this, webView, title);
    }

    @Override
    public void onScroll(IWebView webView, int scrollX, int scrollY) {
        WebViewEventDispatcher.onScroll(this, webView, scrollX, scrollY);
    }

}
