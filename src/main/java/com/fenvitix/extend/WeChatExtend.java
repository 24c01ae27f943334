/*
 * Forwards a reauthorization request to the WeChatAuth singleton, asking for the snsapi_userinfo
 * and snsapi_friend scopes under code 1301 with the caller's params.
 */
package com.fenvitix.extend;

import com.fenvitix.auth.WeChatAuth;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.Singleton;

public final class WeChatExtend {

    public static final String kReauthorizeWeChatFriendMethodName = "reauthorizeWeChatFriend";
    

    public WeChatExtend(final String seqionID) {
        INTLLog.i("[ " + seqionID + "] WeChatExtend initialize");
    }

    /**
     * Null arguments become "" before logging and the singleton lookup. The return value is always
     * "". A missing singleton is only logged, and no callback is sent from here.
     */
    public String reauthorizeWeChatFriend(String paramsJson, String seqID) {
        if (paramsJson == null) {
            paramsJson = "";
        }
        if (seqID == null) {
            seqID = "";
        }
        INTLLog.i("[" + seqID + "] WeChatExtend reauthorizeWeChatFriend paramsJson: " + paramsJson);
        WeChatAuth wechatAuth = Singleton.getSingleton(WeChatAuth.class, seqID);
        if (wechatAuth != null) {
            wechatAuth.loginWeChatChannel("snsapi_userinfo,snsapi_friend", 1301, seqID, paramsJson);
        } else {
            INTLLog.e("[ " + seqID + "] WeChatExtend error, no WeChatAuth singleton");
        }

        return "";
    }
}
