/*
 * Shows a loading overlay above a web page: a loading view, a progress bar, or both, chosen by the
 * startup loading style. attach inflates the overlay into the parent, tints its background from
 * the startup alpha and takes the web view's UI presenter. When the startup params allow loading,
 * attach shows the overlay and subscribes to web-view and page-lifecycle events tied to the web
 * view's lifecycle; otherwise it hides the overlay. Events from the presenter's content web view
 * then reshow it, feed the bars, or hide it on finish, error, 100 or early progress. attach must
 * run first, since show, hide and the handlers use the views it finds.
 */
package com.tencent.weg.web.ui.hok.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.event.WebPageLifecycleEvent;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebPageLifecycleEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.ui.ILoadingView;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.util.immersionbar.ImmersionBar;
import com.tencent.weg.web.game.bridge.R;

import java.util.Objects;

public class WebLoadingImpl implements ILoadingView, DefaultWebPageLifecycleEvent, DefaultWebViewEvent {

    private View root;

    private ProgressBar mTopProgressBar;
    private ProgressBar mBottomProgressBar;

    private View mLoadingView;

    /**
     * True between show and hide; setProgress ignores updates and orientation changes skip
     * re-layout while it is false.
     */
    private boolean mIsShowingLoading = false;
    /**
     * Copied from startup params in attach; when false the overlay is hidden and no events are
     * subscribed.
     */
    private boolean canShowLoading = false;

    private IWebUIPresenter mUIPresenter;

    // 0: 加载view + 进度条, 2: 仅加载view, 其他: 仅进度条
    private int loadingStyle = 2;

    @Override
    public void attach(ViewGroup parent, BaseWEGWebView webView, AbsStartupParams startupParams) {
        // 1.inflate loading layout
        root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weg_web_game_layout_loading, parent, false);
        parent.addView(root);

        // 2.在加载页面中找到进度条和加载view
        mTopProgressBar = root.findViewById(R.id.top_progress_bar);
        mBottomProgressBar = root.findViewById(R.id.bottom_progress_bar);
        mLoadingView = root.findViewById(R.id.loading_view);

        // 3.按启动参数设置背景透明度
        if (startupParams.getBackgroundAlpha() < 1f) {
            try {
                // Alpha 0.5 gives (int)(255 * 0.5) = 127, so the view with id root becomes white
                // at about half opacity; an alpha of 1 or more keeps the layout's own background.
                int alpha = (int) (255 * startupParams.getBackgroundAlpha());
                int color = Color.WHITE;
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                int webColor = Color.argb(alpha, r, g, b);
                root.findViewById(R.id.root).setBackgroundColor(webColor);
            } catch (Exception ignore) {
            }
        }

        // Kept so show can place the bar under a visible title bar and so the handlers can match
        // the presenter's content web view.
        mUIPresenter = webView.getUIPresenter();

        this.canShowLoading = startupParams.isShowLoading();
        if (!canShowLoading) {
            hide();
        } else {
            this.loadingStyle = startupParams.getLoadingStyle();
            show();

            // Subscriptions are bound to the web view's lifecycle and are only made when loading
            // may show.
            WebEventManager.registerEventWithLifecycle(webView, WebViewEvent.class, this);
            WebEventManager.registerEventWithLifecycle(webView, WebPageLifecycleEvent.class, this);
        }
    }

    @Override
    public void detach() {
        root = null;
        mTopProgressBar = null;
        mBottomProgressBar = null;
        mLoadingView = null;
        mUIPresenter = null;
        mIsShowingLoading = false;
        canShowLoading = false;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        // 设置可见性
        root.setVisibility(View.VISIBLE);

        // 设置progressbar是否显示
        int progressBarVisible = View.VISIBLE;
        // Style 0 and any style other than 2 place the bar the same way: top bar when the title
        // bar is visible, otherwise bottom bar in landscape and top bar in portrait. They differ
        // only in whether the loading view shows.
        if (loadingStyle == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            if ((mUIPresenter != null) && (mUIPresenter.getTitleBar() != null) && mUIPresenter.getTitleBar().isVisible()) {
                mTopProgressBar.setVisibility(View.VISIBLE);
                mBottomProgressBar.setVisibility(View.GONE);
            } else {
                boolean isLandscape = ImmersionBar.isLandscape(root.getContext());
                mBottomProgressBar.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
                mTopProgressBar.setVisibility(isLandscape ? View.GONE : progressBarVisible);
            }
        } else if (loadingStyle == 2) {
            mLoadingView.setVisibility(View.VISIBLE);
            mTopProgressBar.setVisibility(View.GONE);
            mBottomProgressBar.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            if ((mUIPresenter != null) && (mUIPresenter.getTitleBar() != null) && mUIPresenter.getTitleBar().isVisible()) {
                mTopProgressBar.setVisibility(View.VISIBLE);
                mBottomProgressBar.setVisibility(View.GONE);
            } else {
                boolean isLandscape = ImmersionBar.isLandscape(root.getContext());
                mBottomProgressBar.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
                mTopProgressBar.setVisibility(isLandscape ? View.GONE : progressBarVisible);
            }
        }

        mIsShowingLoading = true;
    }

    @Override
    public void hide() {
        // 设置可见性
        root.setVisibility(View.GONE);
        mIsShowingLoading = false;
    }

    @Override
    public void setProgress(int progress) {
        // Progress is applied only while shown; both bars get the same value whichever is visible,
        // and 100 hides the overlay.
        if (!mIsShowingLoading) {
            return;
        }
        mTopProgressBar.setProgress(progress);
        mBottomProgressBar.setProgress(progress);
        if (progress == 100) {
            hide();
        }
    }

    /**
     * Every web view's load events reach every overlay: only those of the presenter's own content
     * web view, matched by start-param id, move this one.
     */
    private boolean isOwnWebView(IWebView webView) {
        return mUIPresenter != null
                && webView.getStartParams().getId() == mUIPresenter.getContent().getWebView().getStartParams().getId();
    }

    @Override
    public void onLoadStart(IWebView webView, String url) {
        // Unlike the other handlers, load start also needs canShowLoading, so a page started
        // without loading never brings the overlay back.
        if (mUIPresenter != null && canShowLoading
                && webView.getStartParams().getId() == mUIPresenter.getContent().getWebView().getStartParams().getId()) {
            show();
        }
    }

    @Override
    public void onLoadFinish(IWebView webView, String url) {
        if (!isOwnWebView(webView)) {
            return;
        }
        hide();
        // Drops the overlay root's background once a load of its web view finishes.
        root.setBackground(null);
    }

    @Override
    public void onReceivedError(IWebView webView, int errorCode, String description) {
        if (!isOwnWebView(webView)) {
            return;
        }
        hide();
        // Marks the web view as no longer loading in its value store; the early hide in
        // onProgressChanged writes the same flag.
        webView.getValueStore().put("is_loading", false);
    }

    @Override
    public void onProgressChanged(IWebView webView, int newProgress) {
        if (!isOwnWebView(webView)) {
            return;
        }
        //设置加载进度
        setProgress(newProgress);
        // Hides before 100 once progress passes 85, except on about:blank. For example, 86 on a
        // real page hides the overlay after setProgress has already moved the bars.
        if (!Objects.equals(webView.getUrl(), "about:blank") && (newProgress > 85)) {
            hide();
            webView.getValueStore().put("is_loading", false);
        }
    }

    @Override
    public void onScreenOrientationChanged(int webId, Activity act, int screenOrientation) {
        // Re-running show picks the bar that fits the new orientation; a hidden overlay stays
        // hidden.
        if (mIsShowingLoading) {
            show();
        }
    }
}
