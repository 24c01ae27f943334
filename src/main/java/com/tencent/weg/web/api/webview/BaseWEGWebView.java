/*
 * A RelativeLayout that also serves as an IWebView; subclasses supply the wrapped web view and the
 * debug-entry controls. WebViewFragmentContainer finds instances by type while walking its child
 * views to take a screenshot.
 */
package com.tencent.weg.web.api.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseWEGWebView extends RelativeLayout implements IWebView {

    public BaseWEGWebView(@NonNull Context context) {
        super(context);
    }

    public BaseWEGWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWEGWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseWEGWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Returns the IWebView that the subclass exposes, so this class is an IWebView and also hands
     * one out through this accessor.
     */
    public abstract IWebView getWebView();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    public abstract boolean isDebugEntryVisible();

    public abstract void toggleDebugEntryVisible(boolean isVisible);

    public abstract boolean isDetaching();

}
