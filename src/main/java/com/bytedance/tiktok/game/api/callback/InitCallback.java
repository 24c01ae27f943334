/*
 * Init result: onSuccess, or onFailed with a code such as the negative constants below.
 */
package com.bytedance.tiktok.game.api.callback;

public interface InitCallback {

    void onSuccess();

    void onFailed(int errorCode, String errorMsg);

    int ERROR_PRE_INIT = -2;

    int ERROR_INIT = -3;
    
    int ERROR_RUNTIME = -4;
}
