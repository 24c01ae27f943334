/*
 * Lets the client cancel or proceed past an SSL error.
 */
package com.tencent.weg.web.api.webview;

public interface ISslErrorHandler {

    void cancel();

    void proceed();
}
