/*
 * Adapts an X5 HttpAuthHandler to IHttpAuthHandler and tolerates a null handler. With null, cancel
 * and proceed do nothing and useHttpAuthUsernamePassword reports false.
 */
package com.tencent.weg.web.base.webview.x5;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.weg.web.api.webview.IHttpAuthHandler;

public class X5HttpAuthHandler implements IHttpAuthHandler {

    private final HttpAuthHandler httpAuthHandler;

    public X5HttpAuthHandler(HttpAuthHandler httpAuthHandler) {

        this.httpAuthHandler = httpAuthHandler;
    }

    @Override
    public void cancel() {

        if (httpAuthHandler != null) {

            httpAuthHandler.cancel();
        }
    }

    @Override
    public void proceed(String username, String password) {

        if (httpAuthHandler != null) {

            httpAuthHandler.proceed(username, password);
        }
    }

    @Override
    public boolean useHttpAuthUsernamePassword() {

        return httpAuthHandler != null && httpAuthHandler.useHttpAuthUsernamePassword();
    }
}
