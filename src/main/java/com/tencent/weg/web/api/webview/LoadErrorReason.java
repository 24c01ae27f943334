/*
 * Outcome codes for a load: permission granted or denied, failures, and no network.
 */
package com.tencent.weg.web.api.webview;

public enum LoadErrorReason {
    PERMISSION_GRANTED,
    PERMISSION_DENIED,
    ILLEGAL_OBJECT,
    LOAD_FAILED,
    NETWORK_UNAVAILABLE
}
