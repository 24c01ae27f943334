package com.tencent.msdk.pixui.webview.common;

/**
 * Receives the result of an MSDK call.
 */
public interface MSDKResultCallback<T> {
    void onResult(T result);
}
