/*
 * Answers a page's JavaScript prompt: confirm it with a text value, or cancel it.
 */
package com.tencent.weg.web.api.webview;

public interface IJsPromptResult {
    void confirm(String value);

    void cancel();
}
