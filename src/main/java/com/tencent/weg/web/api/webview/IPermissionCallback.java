/*
 * Receives the final outcome of a permission request as one granted flag.
 */
package com.tencent.weg.web.api.webview;

public interface IPermissionCallback {
    void onComplete(boolean isGranted);
}
