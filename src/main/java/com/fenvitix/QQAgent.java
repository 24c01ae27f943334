/*
 * Helpers for QQ login. getQQAppId reads the QQ app id from INTL configuration, and two checks ask
 * the Tencent object whether the QQ client can be used. QQListener is a base callback that turns
 * Tencent UI callbacks into INTL results and sends them through IT.onPluginRetCallback. Subclasses
 * handle a successful JSON response in doReceiveData, while cancel, error and non-JSON responses
 * are reported here. The createResult overloads build an auth result only for the login and friend
 * labels.
 */
package com.fenvitix;

import android.app.Activity;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLErrorCode;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAgent {
    public static final String INTL_QQ_CHANNEL = "QQ";
    public static final String INTL_QQ_PLUGIN = "INTLQQ";
    public static final int INTL_QQ_CHANNEL_ID = 2;
    public static final int LABEL_QQ_LOGIN = 1;
    public static final int LABEL_QQ_FRIEND = 2;
    public static final String INTL_QQSDK_PROVIDER_NAME = ".QQFileProvider";
    public static final String INTL_QQ_APP_ID = "QQ_APP_ID";
    /**
     * Falls back to an empty string when the key is absent; an empty id is only logged, not
     * rejected, so callers receive it unchanged.
     */
    public static String getQQAppId() {
        String appId = INTLConfig.getConfig(INTL_QQ_APP_ID, "");
        INTLLog.d("QQ appId = " + appId);
        if (EmptyUtils.isEmpty(appId)) {
            INTLLog.d("make sure '" + INTL_QQ_APP_ID + "' have included in assets/INTLConfig.ini");
        }
        return appId;
    }

    public static boolean isQQInstalled(Activity activity, Tencent tencent) {
        return tencent.isQQInstalled(activity);
    }

    /**
     * Unlike isQQInstalled, this asks the Tencent object whether SSO login is supported.
     */
    public static boolean isQQorTimInstalled(Activity activity, Tencent tencent) {
        return tencent.isSupportSSOLogin(activity);
    }

    private static INTLResult createResult(int methodID, int label, int errorCode, int state) {
        return createResult(methodID, label, errorCode, state, "");
    }

    /**
     * The two shorter overloads fill in an empty message and the error code's name taken from
     * INTLErrorCode.get.
     */
    private static INTLResult createResult(int methodID, int label, int errorCode, int state, String msg) {
        return createResult(methodID, label, errorCode, INTLErrorCode.get(errorCode), state, msg);
    }

    private static INTLResult createResult(int methodID, int label, int errorCode, String errorCodeName, int state, String msg) {

        // Any other label yields a plain INTLResult with the fixed values 11 and -1, whatever
        // error code was passed in.
        if (label == LABEL_QQ_LOGIN || label == LABEL_QQ_FRIEND) {
            return new INTLAuthResult(methodID, errorCode, errorCodeName, state, msg);
        }  else {
            return new INTLResult(methodID, 11, -1, "action is error, neither login nor friend");
        }


    }

    /**
     * Each subclass supplies the label (login or friend), the sequence id, the method id and the
     * observer id; observerID and seqID route every callback result back to the waiting caller.
     */
    public abstract static class QQListener implements IUiListener {
        int labelType;
        protected int methodID;
        protected int observerID;
        protected String seqID;

        public QQListener(int labelType, String seqID, int methodID, int observerID) {
            this.labelType = labelType;
            this.seqID = seqID;
            this.methodID = methodID;
            this.observerID = observerID;
        }

        // 当用户取消登录，或者取消继续登录时调用
        @Override
        public void onCancel() {
            INTLLog.d("[ " + seqID + " ] onCancel");
            // A cancel is reported with error code 2 named "Cancelled" and state 2.
            IT.onPluginRetCallback(observerID, createResult(methodID, labelType, 2, "Cancelled", 2, "Cancelled"), seqID);
        }

        public abstract void doReceiveData(JSONObject response);

        @Override
        public void onComplete(Object response) {
            INTLLog.d("[ " + seqID + " ] QQListener onComplete, response : " + response.toString() + ", observerId :" + observerID);
            JSONObject pbData = null;
            // Any response that is not a JSONObject, a JSON array included, takes the error branch
            // with code 9999 and state 11.
            if (response instanceof JSONObject) {
                pbData = (JSONObject) response;
            }
            if (pbData != null) {
                doReceiveData(pbData);
            } else {
                INTLLog.e("[ " + seqID + " ] QQ return response is not JSONObject type in onComplete");
                IT.onPluginRetCallback(observerID, createResult(methodID, labelType, 9999, 11, "QQ return response is not JSONObject type in onComplete"), seqID);
            }
        }

        @Override
        public void onError(UiError e) {
            INTLLog.e("[ " + seqID + " ] onError, code : " + e.errorCode + ", msg : " + e.errorMessage + ", detail : " + e.errorDetail);
            // Errors are reported with code 9999 and state -1 and carry Tencent's message; the
            // error code and detail go only to the log.
            IT.onPluginRetCallback(observerID, createResult(methodID, labelType, 9999, "QQ error occur", -1, "onError msg : " + e.errorMessage), seqID);
        }

    }
}
