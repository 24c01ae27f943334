/*
 * Adapts the platform HttpAuthHandler to IHttpAuthHandler by forwarding each call to it. A null
 * handler is accepted: cancel and proceed then do nothing, and useHttpAuthUsernamePassword reports
 * false.
 */
package com.tencent.weg.web.base.webview.system;

import android.webkit.HttpAuthHandler;

import com.tencent.weg.web.api.webview.IHttpAuthHandler;

public class AndroidHttpAuthHandler implements IHttpAuthHandler {

    private final HttpAuthHandler httpAuthHandler;

    public AndroidHttpAuthHandler(HttpAuthHandler httpAuthHandler) {
        this.httpAuthHandler = httpAuthHandler;
    }

    @Override
    public void cancel() {
        if (null != httpAuthHandler)
            httpAuthHandler.cancel();
    }

    @Override
    public void proceed(String username, String password) {
        if (null != httpAuthHandler)
            httpAuthHandler.proceed(username, password);
    }

    @Override
    public boolean useHttpAuthUsernamePassword() {
        return null != httpAuthHandler && httpAuthHandler.useHttpAuthUsernamePassword();
    }
}
