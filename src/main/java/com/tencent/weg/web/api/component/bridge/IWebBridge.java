/*
 * Marker interface with no members; WebBridgeManager finds @JSAPI methods on implementors by
 * reflection.
 */
package com.tencent.weg.web.api.component.bridge;

public interface IWebBridge {
}
