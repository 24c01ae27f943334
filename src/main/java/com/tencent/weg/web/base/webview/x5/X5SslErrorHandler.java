/*
 * Adapts an X5 SslErrorHandler to ISslErrorHandler. A null handler makes proceed and cancel silent
 * no-ops, so the caller's decision is simply dropped.
 */
package com.tencent.weg.web.base.webview.x5;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.weg.web.api.webview.ISslErrorHandler;

public class X5SslErrorHandler implements ISslErrorHandler {

    private final SslErrorHandler sslErrorHandler;

    public X5SslErrorHandler(SslErrorHandler sslErrorHandler) {

        this.sslErrorHandler = sslErrorHandler;
    }

    @Override
    public void cancel() {

        if (sslErrorHandler != null) {

            sslErrorHandler.cancel();
        }
    }

    @Override
    public void proceed() {

        if (sslErrorHandler != null) {

            sslErrorHandler.proceed();
        }
    }
}
