/*
 * Holds the outcome of a call: its own code and message, a third-party code and message, a method
 * id and extra JSON. Each constructor fills a subset and leaves the rest at 0 or null. Example:
 * new MSDKRet(1).toString() gives MSDKRet{methodNameID=0, retCode=1, retMsg='null', thirdCode=0,
 * thirdMsg='null', extraJson='null'}.
 */
package com.tencent.msdk.pelronix.webview.common;

public class MSDKRet {

    public int methodNameID;
    public int retCode;
    public String retMsg;
    public int thirdCode;
    public String thirdMsg;
    public String extraJson;


    public MSDKRet(int retCode) {
        this.retCode = retCode;
    }

    public MSDKRet(int retCode, int thirdCode, String thirdMsg) {
        this.retCode = retCode;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    /**
     * The first argument is stored in methodNameID.
     */
    public MSDKRet(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
        this.methodNameID = methodId;
    }

    public MSDKRet() {}

    @Override
    public String toString() {
        return "MSDKRet{" +
                "methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }

}
