/*
 * A root FrameLayout that finds the first BaseWEGWebView among its descendants and produces a
 * screenshot of it. When that view's presenter shows an error or loading view, that view is
 * captured instead of the web content.
 */
package com.tencent.weg.web.api.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.ui.IUI;
import com.tencent.weg.web.api.util.UIUtil;

/**
 * 根 Container，实现了截图功能
 */
public class WebViewFragmentContainer extends FrameLayout {

    public WebViewFragmentContainer(@NonNull Context context) {
        super(context);
    }

    /**
     * Searches depth-first in child order: a BaseWEGWebView child is returned at once, other
     * ViewGroups are searched recursively, and null is returned when none is found.
     */
    private BaseWEGWebView findWebView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof BaseWEGWebView) {
                return (BaseWEGWebView) childAt;
            } else if (childAt instanceof ViewGroup) {
                BaseWEGWebView found = findWebView((ViewGroup) childAt);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    @Nullable
    public Bitmap getScreenShot() {
        IWebView webView = findWebView();
        if (webView == null) {
            return null;
        }
        // The web screenshot is taken before the overlays are checked, so it serves as the
        // fallback when there is no presenter or no visible overlay.
        Bitmap screenShot = webView.getScreenShot();

        // 错误页或加载页可见时，截取其视图
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter == null) {
            return screenShot;
        }
        IUI errorView = uiPresenter.getErrorView();
        IUI loadingView = uiPresenter.getLoadingView();
        // The error view takes precedence over the loading view when both are visible.
        if (errorView != null && errorView.isVisible()) {
            return UIUtil.viewToBitmap(errorView.getView());
        } else if (loadingView != null && loadingView.isVisible()) {
            return UIUtil.viewToBitmap(loadingView.getView());
        }
        return screenShot;
    }

    public BaseWEGWebView findWebView() {
        return findWebView(this);
    }


}
