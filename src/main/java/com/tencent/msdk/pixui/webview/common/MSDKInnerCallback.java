/*
 * Abstract callback that carries an invoke sequence id, empty unless given, plus onNotify for a
 * typed result; queryBitmap reports failures through the inherited onResult.
 */
package com.tencent.msdk.pixui.webview.common;

import com.tencent.msdk.pelronix.webview.common.MSDKRet;

public abstract class MSDKInnerCallback<T> implements MSDKResultCallback<MSDKRet> {
    protected String mInvokeSeqId = "";

    public MSDKInnerCallback() {

    }

    public MSDKInnerCallback(String inVokeSeqId) {
        mInvokeSeqId = inVokeSeqId;
    }

    public String getInvokeSeqId() {
        return mInvokeSeqId;
    }

    abstract public void onNotify(T msdkResult);
}
