/*
 * Wraps an input connection so that backspace in the web view can be intercepted before it edits
 * text. Both deletion paths, deleteSurroundingText and a DEL key-down event, first ask the
 * back-press interceptor through keyBackIntercepted. When it reports the press as handled, the
 * call returns true without reaching the wrapped connection; otherwise the call is passed on
 * unchanged.
 */
package com.tencent.weg.web.base.webview.input;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.interceptor.WebBackPressInterceptor;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;

public class WebInputConnectionWrapper extends InputConnectionWrapper {

    private static final String TAG = "WebInputConnectionWrapper";

    private final IWebView webView;

    /**
     * Initializes a wrapper.
     * <p>
     *
     * @param target  The target InputConnection to which the calls should be redirected.
     * @param mutable True if the wrapper can be used to reopen a new connection.
     */
    public WebInputConnectionWrapper(IWebView webView, InputConnection target, boolean mutable) {
        super(target, mutable);
        this.webView = webView;
    }

    /**
     * Looks up the back-press interceptor through WebInterceptorManager with the boolean resolver
     * and asks it about a backspace on this web view; a true result means the edit must be
     * skipped.
     */
    private boolean keyBackIntercepted() {
        return WebInterceptorManager.getWithInterceptor(WebBackPressInterceptor.class, DefaultInterceptorResolver.boolResolver).onBackspacePressed(webView);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        WebLog.d(TAG, "deleteSurroundingText");
        if (!keyBackIntercepted())
            return super.deleteSurroundingText(beforeLength, afterLength);
        else return true;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        WebLog.d(TAG, "sendKeyEvent:" + event);
        // Only the DOWN half of a DEL press is checked, so the interceptor is asked once per key
        // press, while the UP event and all other keys pass straight through; the null check comes
        // first so getKeyCode is never called on null.
        if (
                event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && keyBackIntercepted()
        ) return true;
        return super.sendKeyEvent(event);
    }
}
