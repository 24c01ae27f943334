/*
 * Answers a page's JavaScript alert, confirm or unload dialog, either by confirming it or by
 * cancelling it.
 */
package com.tencent.weg.web.api.webview;

public interface IJsResult {
    void confirm();

    void cancel();
}
