/*
 * Places a supplied web view inside the content layout and exposes that layout for showing, hiding
 * and debug access. attach must run first, because show, hide, isVisible and toggleDebugEntry use
 * the fields it sets. detach removes the web view from its container, detaches it and drops the
 * references.
 */
package com.tencent.weg.web.ui.hok.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.weg.web.api.constant.WebViewConstant;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.ui.IContent;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.game.bridge.R;

public class WebContentImpl implements IContent {

    private ViewGroup mWebContainer;
    private View root;
    private BaseWEGWebView mWebView;

    @Override
    public void attach(ViewGroup container, BaseWEGWebView webView, AbsStartupParams startParams) {
        mWebView = webView;
        // With attachToRoot true, inflate returns the container itself, so root is the container
        // and show and hide change the container's visibility.
        root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.weg_web_game_layout_content, container, true);

        mWebContainer = root.findViewById(R.id.web_content_container);
        mWebContainer.addView(mWebView);
    }

    @Override
    public void detach() {
        // The web view leaves its parent before its own detach runs.
        mWebContainer.removeView(mWebView);

        mWebView.detach();
        mWebView = null;
        root = null;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public View getDebugFloatView() {
        // Returns null once detach has cleared the web view.
        if (mWebView != null) {
            return mWebView.findViewById(WebViewConstant.DEBUG_VIEW_ID);
        }
        return null;
    }

    @Override
    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        root.setVisibility(View.GONE);
    }

    @Override
    public void toggleDebugEntry(boolean switchOn) {
        mWebView.toggleDebugEntryVisible(switchOn);
    }

    @Override
    public IWebView getWebView() {
        return mWebView;
    }
}
