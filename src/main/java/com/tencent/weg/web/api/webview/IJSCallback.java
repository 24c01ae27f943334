package com.tencent.weg.web.api.webview;

/**
 * Receives the asynchronous outcome of a script call as a code plus JSON text.
 */
public interface IJSCallback {
    /**
     * errCode : 0成功，非0表示失败
     * resultJson : 异步全局参数为回调信息
     * */
    void onCallback(int errCode, String resultJson);
}
