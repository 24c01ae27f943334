/*
 * Plain holder for a web view result, with public fields that callers fill in directly; the
 * constructors set at most the return code, third-party code and message, leaving the rest at zero
 * or null.
 */
package com.tencent.msdk.pixui.webview.base;

public class MSDKPIXWebViewRet {
    public int retCode;
    public int thirdCode;
    public String thirdMsg;

    public String extraJson;
    public String msgJsonData;

    public String retMsg;

    public float embedProgress;
    public String embedUrl;

    public int methodNameID;
    public int networkType;
    public int msgType;

    @Override
    public String toString() {
        // Starts with Object's default class-and-hash text and adds only msgType and msgJsonData.
        return super.toString() + ", msgType = " + msgType + ", msgJsonData = '" + msgJsonData + "'";
    }

    public MSDKPIXWebViewRet() {
    }

    public MSDKPIXWebViewRet(int retCode) {
        this.retCode = retCode;
    }

    public MSDKPIXWebViewRet(int retCode, int thirdCode, String thirdMsg) {
        this.retCode = retCode;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }
}
