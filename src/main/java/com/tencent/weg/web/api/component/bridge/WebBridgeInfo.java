/*
 * Pairs a reflective @JSAPI method with the bridge instance that declares it, as built and cached
 * by findBridgeMethod.
 */
package com.tencent.weg.web.api.component.bridge;

import java.lang.reflect.Method;

public class WebBridgeInfo {
    private final Method mMethod;
    private final IWebBridge mWebBridge;

    public WebBridgeInfo(Method method, IWebBridge iWebBridge) {
        mMethod = method;
        mWebBridge = iWebBridge;
    }

    public Method getMethod() {
        return mMethod;
    }

    public IWebBridge getWebBridge() {
        return mWebBridge;
    }
}
