/*
 * Runs WeChat login either through the installed WeChat app or through QR-code scanning.
 * loginWeChatChannel stores the method id, sequence id and extra JSON in fields that every later
 * callback and error report reads. It then uses the extra JSON to take one of four paths: request
 * a signature through INTLAuth, start QR auth with the diff-dev OAuth object, report a signature
 * failure, or send a SendAuth request to the app. App answers come back through a handler stored
 * under key 3 in WeChatAgentActivity's queue. QR answers come back through this object's
 * OAuthListener methods, which open WeChatQRCodeActivity and listen for its cancel broadcast. A
 * second login started before the first finishes overwrites the ids that the first one's callbacks
 * report with.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fenvitix.WeChatAgentActivity;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.TokenRefreshInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.tools.permission.StringUtils;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAuth implements AuthInterface, TokenRefreshInterface, OAuthListener {

    /**
     * Config key read by isAutoRefreshTokenEnabled; the default true applies when the key is
     * absent.
     */
    private static final String WECHAT_AUTO_REFRESH_ENABLE = "WECHAT_AUTO_REFRESH_ENABLE";
    private static final boolean WECHAT_DEFAULT_TOKEN_REFRESH_ENABLE = true;

    /**
     * When qrcode_mode holds one of these three values, it overrides the show_qrcode flag in
     * checkShouldRunWXQRCodeWhichProgress.
     */
    public final static String KEY_QRCODE_MODE = "qrcode_mode";
    public final static String QRCODE_MODE_AUTO = "auto";
    public final static String QRCODE_MODE_FORCE_APP = "force_app";
    public final static String QRCODE_MODE_FORCE_QRCODE = "force_qrcode";

    // 自己配置模式的参数1,是否使用扫码登录
    public final static String KEY_SHOW_QRCODE = "show_qrcode";
    // 配置模式参数2,是否已获取微信签名
    public final static String IS_GOT_WXSIG = "is_got_wxsig";
    // 配置模式参数3,微信签名
    public final static String WX_SIG = "wx_sig";
    // 控制扫码页面的文字信息
    public final static String QRCODE_LABEL_TEXT = "qrcode_label";
    // 控制扫码页面返回按钮的文字
    public final static String QRCODE_BACK_TEXT = "qrcode_back_name";
    /**
     * The label and back texts are rewritten from the extra JSON (or the defaults) on each mode
     * check that parses successfully. qrBitmapBuffer holds a copy of the latest QR image and,
     * unlike the texts, is not put into the intent.
     */
    public static String qrTextString = "";
    public static String qrBackString = "";
    public static byte[] qrBitmapBuffer = null;
    //Default Value
    public final static String QRCODE_LABEL_TEXT_STRING = "Please use WeChat to scan the code";
    public final static String QRCODE_BACK_TEXT_STRING = "Back";

    /**
     * Key in WeChatAgentActivity.mWeChatMessagesQueue under which the app-login response handler
     * is stored and later removed.
     */
    public final static int WECHAT_LOGIN_CALLBACK = 3;
    /**
     * JSON keys for the context sent with a signature request; JSON_APP_ID is also read from the
     * extra JSON during QR auth.
     */
    public final static String JSON_SEQ_ID = "seq_id_";
    public final static String JSON_EXTRA_JSON = "extra_json_";
    public final static String JSON_METHOD_ID = "method_id_";
    public final static String JSON_CHANNEL = "channel_";
    public final static String JSON_APP_ID = "app_id";

    /**
     * Extra-JSON keys that getWXQRCode passes to the QR auth, together with app_id and wx_sig.
     */
    public final static String JSON_WX_RANDOM = "wx_random";
    public final static String JSON_WX_TIMESTAMP = "wx_timestamp";

    /**
     * Copied from WeChatAgentActivity after initialWXEnv. If it is null, the app-login path
     * reports 17/13, and auto mode never chooses QR.
     */
    private IWXAPI mIWXApi = null;
    private IDiffDevOAuth oauth = null;

    /**
     * Context of the login in progress. loginWeChatChannel writes these first because every later
     * step reads them, including the async callbacks.
     */
    private int mMethodID = -1;
    private String mSeqID = "";
    private String mExtraJSON = "";

    private int mWXCheckTypeGetSignature = 1;
    private int mWXCheckTypeGetQRCode = 2;

    public WeChatAuth(String seqID) {
        INTLLog.i("[ " + seqID + " ] WeChatLogin Login initialize start ");
        if (mIWXApi == null) {
            // initialWXEnv gets the current SDK activity, and then the shared WXAPI instance is
            // read from WeChatAgentActivity.mWXApi.
            WeChatAgentActivity.initialWXEnv(INTLSDK.getActivity());
            mIWXApi = WeChatAgentActivity.mWXApi;
            oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        }
    }

    /**
     * Method id 1301 selects the reauthorize-friend variant, which changes both the error result
     * type and the success JSON.
     */
    private boolean isReauthorizeWeChatFriend() {
        return mMethodID == 1301;
    }

    /**
     * In the 1301 case, subCode and errStr are dropped; a cancel there becomes
     * INTLExtendResult(1301, 2, "WeChat", "reauthorizeWeChatFriend") sent under 1301. In all other
     * cases the result is an INTLAuthResult with channel "WeChat", id 1, sent under 101.
     */
    private void notifyWeChatErrorResult(int retCode, int subCode, String errStr) {
        INTLResult result;
        int resultCode;
        if (isReauthorizeWeChatFriend()) {
            result = new INTLExtendResult(mMethodID, retCode, "WeChat", "reauthorizeWeChatFriend");
            resultCode = 1301;
        } else {
            INTLAuthResult authResult = new INTLAuthResult(mMethodID, retCode, subCode, errStr);
            authResult.channel_ = "WeChat";
            authResult.channelid_ = 1;
            resultCode = 101;
            result = authResult;
        }

        IT.onPluginRetCallback(resultCode, result, mSeqID);
    }

    private void setWXClientCallback(final String seqID) {
        INTLLog.i("[ " + seqID + " ] setWXClientCallback");
        // onReq removes the handler without reporting anything, so no result is sent for that
        // login from here.
        WeChatAgentActivity.mWeChatMessagesQueue.put(WeChatAuth.WECHAT_LOGIN_CALLBACK, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                INTLLog.i("[ " + seqID + " ] IWXAPIEventHandler onReq");
                WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAuth.WECHAT_LOGIN_CALLBACK);
            }

            @Override
            public void onResp(BaseResp resp) {
                wxCallbackOnResp(resp,seqID);
            }
        });
    }

    private void wxCallbackOnResp(BaseResp resp,String seqID) {
        INTLLog.i("[ " + seqID + " ] IWXAPIEventHandler onResp");
        // A null response is reported as 9999/-1 and returns before the handler under key 3 is
        // removed.
        if(resp == null){
            INTLLog.e("[ " + seqID + "] baseResp is null");
            notifyWeChatErrorResult(9999,-1,"baseResp is null");
            return;
        }
        // Removing the handler before dispatch makes each registration answer at most one
        // response.
        WeChatAgentActivity.mWeChatMessagesQueue.delete(WeChatAuth.WECHAT_LOGIN_CALLBACK);
        if(resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp)resp;
            new HashMap<>();
            // ERR_OK passes the code and openId on as success. Cancel maps to ret 2 and denied to
            // ret 26; anything else maps to 9999 with WeChat's errStr in the message. In every
            // error case, WeChat's errCode is kept as the sub code.
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    wxLoginSuccess(authResp.code,authResp.openId);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    INTLLog.i("[ " + seqID + " ] WeChat login cancel!");
                    notifyWeChatErrorResult(2, authResp.errCode,"Cancelled");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    INTLLog.i("[ " + seqID + " ] WeChat login denied!");
                    notifyWeChatErrorResult(26, authResp.errCode,"Denied");
                    break;
                default:
                    INTLLog.i("[ " + seqID + " ] WeChat login errorcode : " + resp.errCode);
                    notifyWeChatErrorResult(9999, authResp.errCode,"wechat response error : " + authResp.errStr);
                    break;
            }
        }else{
            INTLLog.e("[ " + seqID + " ] baseResp is not instance of SendAuth.Resp");
            notifyWeChatErrorResult(9999, -1 ,"baseResp is not instance of SendAuth.Resp");
        }
    }

    /**
     * The QR path passes "" as openID, and a null openID also becomes "". If building the JSON
     * throws, plugin_data_ stays unset but the result is still sent under code 106.
     */
    private void wxLoginSuccess(String code,String openID) {
        INTLLog.i("[ " + mSeqID + " ] WeChat login success!");
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mMethodID);
        pluginResult.channel_ = "WeChat";
        pluginResult.channelid_ = 1;
        pluginResult.channel_openid_ = openID==null?"":openID;

        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            String app_id = INTLConfig.getConfig("WECHAT_APP_ID", "");
            json.put("app_id", app_id);

            // Only the reauthorize-friend method id adds this flag beside "code" and "app_id".
            if (isReauthorizeWeChatFriend()) {
                json.put("reauthorizeWeChatFriend", true);
            }

            pluginResult.plugin_data_ = json.toString();
        } catch (JSONException e) {
            INTLLog.e("[ " + mSeqID + " ] login build request error : " + e.getMessage());
        }
        IT.onPluginRetCallback(106, pluginResult, mSeqID);
    }

    /**
     * NotQRCode means app login; the other three are the QR steps, chosen by whether a signature
     * has already been fetched and whether it is empty.
     */
    public enum WXCheckType{
        NotQRCode,
        GetSignature,
        GetSignatureSuccess,
        GetSignatureFailed
    }

    public WXCheckType checkShouldRunWXQRCodeWhichProgress() {

        boolean showQrcode = false;

        boolean isGotWxSig = false;
        String wx_sig = "";
        String qrcode_mode = "";
        JSONObject extraJSON = null;
        try {
            String sJson = mExtraJSON;
            // An empty extra JSON is parsed as "{}", so every value takes its default and the
            // result is NotQRCode. Malformed JSON also leaves the defaults, but keeps the QR texts
            // from the previous check.
            if(StringUtils.checkIsEmpty(mExtraJSON)) sJson = "{}";
            extraJSON = new JSONObject(sJson);

            qrcode_mode = extraJSON.optString(KEY_QRCODE_MODE,"");
            showQrcode = extraJSON.optBoolean(KEY_SHOW_QRCODE,false);
            isGotWxSig = extraJSON.optBoolean(IS_GOT_WXSIG,false);
            wx_sig = extraJSON.optString(WX_SIG,"");
            qrTextString = extraJSON.optString(QRCODE_LABEL_TEXT,QRCODE_LABEL_TEXT_STRING);
            qrBackString = extraJSON.optString(QRCODE_BACK_TEXT,QRCODE_BACK_TEXT_STRING);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any other qrcode_mode value, including "", leaves show_qrcode as given. auto shows QR
        // only when the API exists and the WeChat app is not installed.
        if (qrcode_mode.equals(QRCODE_MODE_AUTO)) {
            // 未安装微信时使用扫码
            showQrcode = mIWXApi != null && !mIWXApi.isWXAppInstalled();
        } else if (qrcode_mode.equals(QRCODE_MODE_FORCE_APP)) {
            showQrcode = false;
        } else if (qrcode_mode.equals(QRCODE_MODE_FORCE_QRCODE)) {
            // 强制使用扫码
            showQrcode = true;
        }

        // For example, {"qrcode_mode":"force_qrcode","is_got_wxsig":true,"wx_sig":""} gives
        // GetSignatureFailed. Without is_got_wxsig, the same input gives GetSignature.
        if (!showQrcode) {
            return WXCheckType.NotQRCode;
        } else if (!isGotWxSig) {
            return WXCheckType.GetSignature;
        } else if (wx_sig.length() > 0) {
            return WXCheckType.GetSignatureSuccess;
        } else if (wx_sig.length() == 0) {
            return WXCheckType.GetSignatureFailed;
        }
        return WXCheckType.NotQRCode;
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel wechat");
        // The timeout comes from the shared plugin setting for WeChat's app package, with 90 used
        // as the fallback value.
        return INTLAuth.getPluginAuthOverTime("com.tencent.mm",90);
    }

    /**
     * Missing keys are passed on as "". A false return value is reported as an error; otherwise
     * the outcome arrives through the OAuthListener methods of this object.
     */
    public void getWXQRCode(String scope) {
        INTLLog.i("[ " + mSeqID + " ] getWXQRCode ");
        JSONObject extraJSON = null;
        String app_id = "";
        String wx_random = "";
        String wx_timestamp = "";
        String wx_sig = "";
        try {
            // This reads the same mExtraJSON that made the mode check return GetSignatureSuccess,
            // so when called from loginWeChatChannel, wx_sig here is non-empty.
            extraJSON = new JSONObject(mExtraJSON);
            app_id = extraJSON.optString(JSON_APP_ID,"");
            wx_random = extraJSON.optString(JSON_WX_RANDOM,"");
            wx_timestamp = extraJSON.optString(JSON_WX_TIMESTAMP,"");
            wx_sig = extraJSON.optString(WX_SIG,"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean authRet = oauth.auth(app_id,scope,wx_random,wx_timestamp,wx_sig,this);
        INTLLog.i("[ " + mSeqID + " ] getWXQRCode authRet:"+authRet);
        if (!authRet) {
            notifyWeChatErrorResult(9999, -1, "WeChat QRCode auth failed");
        }
    }

    /**
     * Sends the current login context (seq id, channel "WeChat", raw extra JSON, method id) and
     * the scope to INTLAuth.RequestWXSignature. Nothing is reported from here, so continuing the
     * login is left to that request.
     */
    public void getWXSignature(String scope) {
        INTLLog.i("[ " + mSeqID + " ] getWXSignature ");
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_SEQ_ID, mSeqID);
            json.put(JSON_CHANNEL, "WeChat");
            json.put(JSON_EXTRA_JSON, mExtraJSON);
            json.put(JSON_METHOD_ID, mMethodID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        INTLAuth.RequestWXSignature(json.toString(),scope);
    }

    @Override
    public boolean isAutoRefreshTokenEnabled(String seqID) {
        INTLLog.i("[ " + seqID + " ] isTokenAutoRefreshEnabled");
        // Reads WECHAT_AUTO_REFRESH_ENABLE, treating an absent key as true.
        return INTLConfig.getConfig(WECHAT_AUTO_REFRESH_ENABLE, WECHAT_DEFAULT_TOKEN_REFRESH_ENABLE);
    }

    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] loginType : " + params.method_id_ + " channel : " + params.channel_
        + " login with permissions : " + permissions + ", extra : " + params.extra_json_);
        loginWeChatChannel(permissions,params.method_id_,params.seq_id_,params.extra_json_);
    }

    public void loginWeChatChannel(String scope,int methodID,String seqid,String extraJSON) {
        mMethodID = methodID;
        mSeqID = seqid;
        mExtraJSON = extraJSON;
        // An empty scope becomes "snsapi_userinfo,snsapi_friend". Otherwise snsapi_userinfo is
        // appended when no substring matches it, so "snsapi_friend" becomes
        // "snsapi_friend,snsapi_userinfo".
        if(EmptyUtils.isEmpty(scope)) {
            scope = "snsapi_userinfo,snsapi_friend";
        }
        if(!scope.contains("snsapi_userinfo"))
            scope+=",snsapi_userinfo";
        WXCheckType checkType = checkShouldRunWXQRCodeWhichProgress();
        if(checkType == WXCheckType.GetSignature) {
            INTLLog.i("[ " + mSeqID + " ] Into GetWXSignature");
            getWXSignature(scope);
        }else if(checkType == WXCheckType.GetSignatureSuccess){
            INTLLog.i("[ " + mSeqID + " ] Into getWXQRCode");
            getWXQRCode(scope);
        }else if(checkType == WXCheckType.GetSignatureFailed) {
            INTLLog.i("[ " + mSeqID + " ] Into getWXQRCode");
            // A missing signature is reported as ret 5 without opening any QR page.
            notifyWeChatErrorResult(5, -1, "Get WeChat Signature for QRCode Login failed");
        }else{
            INTLLog.i("[ " + mSeqID + " ] Into normal wxlogin");
            // Both checks report before the handler is registered, so nothing is left in the
            // queue: a missing API gives 17/13, and an uninstalled app gives 15/15 with an empty
            // message.
            if(mIWXApi == null){
                notifyWeChatErrorResult(17, 13, "make sure WECHAT_APP_ID in 'assets/INTLConfig.ini'");
                return;
            }
            if(!mIWXApi.isWXAppInstalled()){
                notifyWeChatErrorResult(15, 15, "");
                return;
            }
            // The handler must be in the queue before sendReq so that the app's response reaches
            // wxCallbackOnResp.
            setWXClientCallback(mSeqID);
            INTLLog.i("[ " + mSeqID + " ] login with permission : " + scope);

            if(mIWXApi != null) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = scope;
                // A fixed state value; wxCallbackOnResp does not check it.
                req.state = "WeChatLogin";
                mIWXApi.sendReq(req);
            }else{
                INTLLog.e("[ " + mSeqID + " ] mIWXApi is null, please init");
                notifyWeChatErrorResult(17,17,"mIWXApi is null, please init");
            }
        }

    }

    @Override
    public void logout(INTLBaseParams params) {
        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        // Unlike the VK logout, no WeChat call is made; success is only reported.
        INTLResult logoutResult = new INTLResult(107, 0);
        IT.onPluginRetCallback(105, logoutResult, params.seq_id_);
    }

    // 扫码页面取消时收到的广播
    private final BroadcastReceiver mWeChatAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            INTLLog.i("[ " + mSeqID + " ] WeChat login user cancel!");
            INTLSDK.getActivity().getApplicationContext().unregisterReceiver(mWeChatAuthReceiver);
            oauth.stopAuth();
            notifyWeChatErrorResult(2, 2, "User Cancelled");
        }
    };

    @Override
    public void onAuthGotQrcode(String qrcodePath, byte[] imgBuf) {
        INTLLog.i("onAuthGotQrcode get imgBuf size:"+imgBuf.length);
        // A missing activity or an empty image is reported as 16/16 "Not Support", and no page or
        // receiver is set up.
        if(INTLSDK.getActivity() == null || imgBuf.length == 0){
            INTLLog.e("getActivity null, or imgBuf:"+imgBuf.length);
            notifyWeChatErrorResult(16,  16, "Not Support");
            return;
        }
        Intent intent = new Intent(INTLSDK.getActivity(), WeChatQRCodeActivity.class);
        qrBitmapBuffer = imgBuf.clone();
        intent.putExtra("descString",qrTextString);
        intent.putExtra("backString",qrBackString);

        // From Android 14 on, a receiver registered at runtime needs an export flag;
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts. The receiver is registered
        // before the page starts, so a cancel from the page always has a listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            INTLSDK.getActivity().getApplicationContext().registerReceiver(mWeChatAuthReceiver, new IntentFilter("com.fenvitix.auth.WeChatAuth"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            INTLSDK.getActivity().getApplicationContext().registerReceiver(mWeChatAuthReceiver, new IntentFilter("com.fenvitix.auth.WeChatAuth"));
        }

        // If the QR activity is not registered, the QR auth is stopped and an error is reported.
        try{
            INTLSDK.getActivity().startActivity(intent);
        }catch(ActivityNotFoundException e){
            INTLLog.i("can't start WeChatQRCodeActivity，Make sure you have register \"WeChatQRCodeActivity\"");
            INTLSDK.getActivity().getApplicationContext().unregisterReceiver(mWeChatAuthReceiver);
            oauth.stopAuth();
            notifyWeChatErrorResult(16, 16, "Not Support");
        }

    }

    @Override
    public void onQrcodeScanned() {
        // Only logged; a scan does not change any state.
        INTLLog.i(" onQrcodeScanned");
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        INTLLog.i("[ " + mSeqID + " ] onAuthFinish. ErrorCode" + errCode);
        // The receiver may already be gone: the cancel handler removes it, and early exits never
        // register it. Android then throws IllegalArgumentException, which is caught here.
        try {
            INTLSDK.getActivity().getApplicationContext().unregisterReceiver(mWeChatAuthReceiver);
        } catch (IllegalArgumentException e) {
            INTLLog.i("[ " + mSeqID + " ] onAuthFinish receiver not registered");
        }
        oauth.stopAuth();
        Activity activity = INTLSDK.getActivityCur();
        // The QR page is closed only when it is the current activity, matched by its simple class
        // name.
        if("WeChatQRCodeActivity".equals(activity.getClass().getSimpleName())){
            INTLLog.i("[ " + mSeqID + " ] onAuthFinish finish WeChatQRCodeActivity");
            activity.finish();
        }
        if(errCode == OAuthErrCode.WechatAuth_Err_OK){
            wxLoginSuccess(authCode,"");
        }else{
            int ret;
            // Each OAuth error is used as both ret and sub code with an empty message: cancel
            // gives 2, network gives 4, timeout gives 6, and any other error gives -1.
            switch (errCode){
                case WechatAuth_Err_Cancel: ret = 2; break;
                case WechatAuth_Err_NetworkErr: ret = 4; break;
                case WechatAuth_Err_Timeout: ret = 6; break;
                default: ret = -1;
            }
            notifyWeChatErrorResult(ret, ret, "");
        }
    }
}
