/*
 * Adapts the platform SslErrorHandler to ISslErrorHandler. cancel and proceed forward to it, and
 * both do nothing when the wrapped handler is null.
 */
package com.tencent.weg.web.base.webview.system;

import android.webkit.SslErrorHandler;

import com.tencent.weg.web.api.webview.ISslErrorHandler;

public class AndroidSslErrorHandler implements ISslErrorHandler {

    private final SslErrorHandler sslErrorHandler;

    public AndroidSslErrorHandler(SslErrorHandler sslErrorHandler) {
        this.sslErrorHandler = sslErrorHandler;
    }

    @Override
    public void cancel() {
        if (null != this.sslErrorHandler)
            this.sslErrorHandler.cancel();
    }

    @Override
    public void proceed() {
        if (null != this.sslErrorHandler)
            this.sslErrorHandler.proceed();
    }
}
