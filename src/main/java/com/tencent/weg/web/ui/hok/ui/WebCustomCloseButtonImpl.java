/*
 * Adds a floating close button to a page's container and keeps its visibility and drag area in
 * step with the page. attach creates the button, makes its click call the presenter's close, and
 * registers for page lifecycle and tab bar events on the web view and for layout changes on the
 * container. The tab bar's show and hide events toggle the button, and an orientation change
 * rechecks it after a delay. Each time the button is shown, and whenever the container's edges
 * move, its drag bounds are recomputed.
 */
package com.tencent.weg.web.ui.hok.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.event.WebPageLifecycleEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebPageLifecycleEvent;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.ui.ICustomView;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.ui.hok.api.WebTabBarVisibilityEvent;

import unnamed.WebPageLifecycleDispatcher;

public class WebCustomCloseButtonImpl implements ICustomView, DefaultWebPageLifecycleEvent, WebTabBarVisibilityEvent, View.OnLayoutChangeListener {

    private IWebUIPresenter uiPresenter;

    private View mContainer;

    private WebCloseButton mCloseBtn;

    @Override
    public void attach(ViewGroup container, BaseWEGWebView webView, AbsStartupParams startParams) {
        mCloseBtn = new WebCloseButton(container.getContext());
        mCloseBtn.setOnClickListener((v) -> close());

        // RelativeLayout params are margin params, which the button's drag code casts to.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(mCloseBtn, params);

        uiPresenter = webView.getUIPresenter();

        mContainer = container;
        WebEventManager.registerEventWithLifecycle(webView, WebPageLifecycleEvent.class, this);
        WebEventManager.registerEventWithLifecycle(webView, WebTabBarVisibilityEvent.class, this);
        container.addOnLayoutChangeListener(this);

        // bar styles 1 and 3 show the floating close button
        if (startParams instanceof PageStartupParams &&
                (((PageStartupParams) startParams).getBarStyle() == 1 || ((PageStartupParams) startParams).getBarStyle() == 3)) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Clearing the presenter makes later clicks, tab bar events and delayed orientation checks do
     * nothing.
     */
    @Override
    public void detach() {
        if (mContainer != null) {
            mContainer.removeOnLayoutChangeListener(this);
        }
        uiPresenter = null;
    }

    @Override
    public View getView() {
        return mCloseBtn;
    }

    @Override
    public boolean isVisible() {
        return mCloseBtn.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        mCloseBtn.setVisibility(View.VISIBLE);
        // Each show recomputes the bounds, so a button revealed after a rotation or a tab bar
        // change stays inside the visible area.
        fixCloseButton();
    }

    @Override
    public void hide() {
        mCloseBtn.setVisibility(View.GONE);
    }

    @Override
    public String getTag() {
        return "float_back_button";
    }

    private void close() {
        if (uiPresenter != null) {
            uiPresenter.close();
        }
    }

    private void fixCloseButton() {
        if (mCloseBtn == null) {
            return;
        }

        mCloseBtn.fixBounds();
    }

    /**
     * The lifecycle callbacks below are passed unchanged to WebPageLifecycleDispatcher.
     */
    @Override
    public void onResume(int pageId, Activity context) {
        WebPageLifecycleDispatcher.onResume(this, pageId, context);
    }

    @Override
    public void onOpen(int pageId, Activity context) {
        WebPageLifecycleDispatcher.onOpen(this, pageId, context);
    }

    @Override
    public void onDestroy(int pageId, Activity context) {
        WebPageLifecycleDispatcher.onDestroy(this, pageId, context);

    }

    @Override
    public void onPause(int pageId, Activity context) {
        WebPageLifecycleDispatcher.onPause(this, pageId, context);
    }

    @Override
    public void onRequestPermission(int pageId, Activity context, String[] permissions) {
        WebPageLifecycleDispatcher.onRequestPermissionsResult(this, pageId, context, permissions);
    }

    @Override
    public void onActivityResult(int pageId, Activity context, int requestCode, int resultCode, Intent data) {
        WebPageLifecycleDispatcher.onActivityResult(this, pageId, context, requestCode, resultCode, data);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Comparing old and new edges skips layout passes that leave the container where it was,
        // such as the one fixBounds itself requests.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            fixCloseButton();
        }
    }

    /**
     * Every tab bar's visibility change reaches every close button: only that of this button's own
     * web view, matched by start-param id, moves it.
     */
    private boolean isOwnWebView(IWebView webView) {
        return uiPresenter != null
                && webView.getStartParams().getId() == uiPresenter.getContent().getWebView().getStartParams().getId();
    }

    @Override
    public void onShow(IWebView webView) {
        if (!isOwnWebView(webView)) {
            return;
        }
        mCloseBtn.setVisibility(View.GONE);
    }

    @Override
    public void onHide(IWebView webView) {
        if (!isOwnWebView(webView)) {
            return;
        }
        // Calls show rather than only setting visibility, so the bounds are recomputed as the
        // button reappears.
        show();
    }

    @Override
    public void onScreenOrientationChanged(int pageId, Activity context, int orientation) {
        if (mContainer != null && uiPresenter != null) {
            // Waits 300 ms so the rotation's layout can settle before the tab bar is read. The
            // presenter is checked again because detach may run during the wait.
            mContainer.postDelayed(() -> {
                if (uiPresenter == null) {
                    return;
                }
                // A missing tab bar also leads to hide.
                if (uiPresenter.getTabBar() != null && !uiPresenter.getTabBar().isVisible()) {
                    show();
                    fixCloseButton();
                } else {
                    hide();
                }
            }, 300);
            mContainer.requestLayout();
        }
    }
}
