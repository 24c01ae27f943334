/*
 * Runs QQ login and logout through the Tencent SDK as an auth channel. The constructor creates the
 * Tencent instance only if an activity already exists. Login clears the stored token and open ID,
 * registers a handler under key 1 in QQLifeCycleObserver's queue that passes results with request
 * code 11101 to Tencent.onActivityResultData, and starts app login or QR-code login depending on
 * extra_json_. The QQLoginListener made for each login receives the token JSON, stores it back on
 * the Tencent instance, and sends the plugin result through fillParamsWithAccessToken. Results and
 * failures go to IT.onPluginRetCallback with the caller's sequence ID.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvitix.QQAgent;
import com.fenvitix.QQLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth
    implements AuthInterface
{
  private final String INTL_QQ_AUTH_REPORT_TYPE = "QQAuth";
  /**
   * Application context set by the constructor only when an activity exists; logout passes it to
   * Tencent.logout.
   */
  private Context mCurCtx = null;
  /**
   * Stays null when no activity exists at construction; login then reports a configuration error.
   */
  private Tencent mTencent = null;
  private List<String> mQQPermissionList =new ArrayList<String>();
  /**
   * Replaced on every login; the handler reads this field when the result arrives, so the result
   * goes to the listener of the most recent login call.
   */
  private QQLoginListener mQQLoginListener = null;

  private void setQQLoginCallback(final String seqID){
    INTLLog.d("[ " +seqID +" ] setQQLoginCallback is start");
    QQLifeCycleObserver.mQQMessageQueue.put(1,new IActivityEventHandler() {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.d("[ " +seqID +" ] setQQLoginCallback onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
        // Only results with request code 11101 are consumed and remove the handler; others leave
        // it registered.
        if (requestCode == 11101){
          QQLifeCycleObserver.mQQMessageQueue.delete(1);
          Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
        }
      }
      @Override
      public void onDestroy() {
        INTLLog.d("[ " +seqID +" ] setQQLoginCallback onDestroy");
        // The handler is removed on destroy only when mTencent is set.
        if (mTencent != null){
          QQLifeCycleObserver.mQQMessageQueue.delete(1);
        }
      }
    });
  }

  public QQAuth(String reqID)
  {
    INTLLog.d("[ " +reqID +" ]  QQ Login initialize start ");
    if (INTLSDK.getActivity()!=null) {
       this.mCurCtx = INTLSDK.getActivity().getApplicationContext();
       if (this.mTencent == null) {
          // Authority is the app name plus ".QQFileProvider", e.g. an app name "Foo" gives
          // "Foo.QQFileProvider".
          String qqSdkProviderAuthorities = IT.getAppName(this.mCurCtx) + ".QQFileProvider";
          INTLLog.d("qqSdkProviderAuthorities = " + qqSdkProviderAuthorities);
          this.mTencent = Tencent.createInstance(QQAgent.getQQAppId(), this.mCurCtx, qqSdkProviderAuthorities);
          Tencent.setIsPermissionGranted(true);
        }
    }else{
       INTLLog.e("[ " +reqID +"] must execute INTLSDK.initialize() first !!!");
    }
    IT.reportPlugin("INTLQQ","1.17.14.325","QQ","3.5.11.lite",reqID);
  }


   /**
    * Keys read from extra_json_: qrcode_mode chooses the mode, and show_qrcode is a boolean that
    * decides QR login only when the mode is empty or unrecognised.
    */
   public static final String KEY_QRCODE_MODE = "qrcode_mode";
   public static final String KEY_SHOW_QRCODE = "show_qrcode";

   public static final String QRCODE_MODE_AUTO = "auto";
   public static final String QRCODE_MODE_FORCE_APP = "force_app";
   public static final String QRCODE_MODE_FORCE_QRCODE = "force_qrcode";

   @Override
  public int getAuthOverTime() {
    INTLLog.i("getAuthOverTime from channel QQ");
    // Timeout comes from INTLAuth, keyed by the QQ app package, with 90 passed alongside it.
    return INTLAuth.getPluginAuthOverTime("com.tencent.mobileqq", 90);
  }

    @Override
    public void login(INTLBaseParams params, String userPermissions)
    {
       INTLLog.d("[ " +params.seq_id_ +" ] methodID : " + params.method_id_ +", login with permissions : " + userPermissions + ", extra : " + params.extra_json_);
       if (this.mTencent == null)
      {
         INTLLog.e("[ " +params.seq_id_ +" ] mTencent is null, initialize failed");
         IT.onPluginRetCallback(101,new INTLAuthResult(params.method_id_, 17, 13, "make sure QQ_APP_ID in 'assets/INTLConfig.ini'"), params.seq_id_);
         return;
      }

      final Activity curActivity = INTLSDK.getActivity();
      if (curActivity == null) {
        INTLLog.e("[ " +params.seq_id_ +"] must execute INTLSDK.initialize() first !!!");
        IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 17, 17, "current activity is null"), params.seq_id_);
        return;
      }

      // Empty permissions default to "get_simple_userinfo".
      final String finalPermissions = EmptyUtils.isEmpty(userPermissions) ?"get_simple_userinfo":userPermissions;
      INTLLog.d("[ " +params.seq_id_ +" ] QQAuth with QQ permissions : " + finalPermissions);


      setQQLoginCallback(params.seq_id_);
      this.mQQLoginListener = new QQLoginListener( 1, params.seq_id_, params.method_id_, 101);
      // Clearing the open ID and token means the login starts without the previous session's
      // credentials on the shared Tencent instance.
      this.mTencent.setOpenId("");
      this.mTencent.setAccessToken("","0");
      INTLLog.d("[ " +params.seq_id_ +" ] Tencent qq login is start ");
      String qrcodeModeStr="";
      boolean logoutSSO =false;
      try {
        // Malformed JSON is only logged; the defaults then stay, with mode "" and logoutSSO false,
        // which leads to app login.
        JSONObject extraObject = new JSONObject(params.extra_json_);
        qrcodeModeStr = extraObject.optString(QQAuth.KEY_QRCODE_MODE, "");
        logoutSSO = extraObject.optBoolean(KEY_SHOW_QRCODE,false);
      }catch (JSONException ex){
        INTLLog.e("[ " + params.seq_id_ + " ] qq login json op error : " + ex.getMessage());
      }
      // With "auto", QR login is chosen only when QQ is neither installed nor able to do SSO
      // login; for example, no QQ app and no SSO support gives logoutSSO true.
      if(qrcodeModeStr.equals(QRCODE_MODE_AUTO)){
        //使用扫码登录 (无QQ正式版本，或SSO登录版本太低支持SSO，那么就使用二维码登录)
        logoutSSO = !(this.mTencent.isQQInstalled(curActivity) || this.mTencent.isSupportSSOLogin(curActivity));
      }else if(qrcodeModeStr.equals(QRCODE_MODE_FORCE_APP)){
        logoutSSO = false;
      }else if(qrcodeModeStr.equals(QRCODE_MODE_FORCE_QRCODE)){
        logoutSSO = true;
      }
      if (logoutSSO) {
        // The QR choice is both written to the current activity's intent and passed as the fourth
        // argument of login.
        curActivity.getIntent().putExtra("KEY_FORCE_QR_LOGIN", true);
        this.mTencent.login(curActivity, finalPermissions, this.mQQLoginListener, true);
      }else{
        curActivity.getIntent().putExtra("KEY_FORCE_QR_LOGIN", false);
        this.mTencent.login(curActivity, finalPermissions, this.mQQLoginListener);
      }
    }

    @Override
    public void logout(INTLBaseParams params) {
      if (this.mTencent != null) {
        // Without a Tencent instance nothing is cleared, yet the success callback below is still
        // sent.
        this.mTencent.logout(this.mCurCtx);
      }
      INTLLog.d("[ " +params.seq_id_ +" ] logout success");
      IT.onPluginRetCallback(105,new INTLResult(107, 0), params.seq_id_);
    }

    /**
     * Builds the success result for channel "QQ" with ID 2, placing the open ID both in
     * channel_openid_ and in the JSON; a JSON error is only logged, and the result is still sent.
     */
    private void fillParamsWithAccessToken(int login_type,String seqid,String access_token, String openid,String pay_token) {
    INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(login_type);
    pluginResult.channel_ = "QQ";
    pluginResult.channelid_ = 2;
    pluginResult.channel_openid_ = openid;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("openid", openid);
      jsonObject.put("access_token", access_token);
      jsonObject.put("pay_token", pay_token);
      pluginResult.plugin_data_ = jsonObject.toString();
    } catch (JSONException ex) {
      INTLLog.e("[ " + seqid + " ] QQ login json op error : " + ex.getMessage());
    }
    INTLLog.d("[ " + seqid + " ] QQ login, methodID : " + login_type + ", pluginResult : " + pluginResult.toString());
    IT.onPluginRetCallback(106, pluginResult, seqid);
  }

    public class QQLoginListener extends QQAgent.QQListener {
      private QQLoginListener(int methodID, String seq_id, int method_id_, int reqType) {
        super(methodID, seq_id, method_id_, reqType);
      }

      @Override public void doReceiveData(JSONObject jsonData) {
        INTLLog.d("[ " + seqID + " ] doReceiveData");
        try {
          // getString throws when a key is missing, so a response without pay_token is reported as
          // an error rather than as a token.
          String expires = jsonData.getString("expires_in");
          String accessToken = jsonData.getString("access_token");
          String openid = jsonData.getString("openid");
          String payToken = jsonData.getString("pay_token");
          // The token is stored on mTencent only when the access token, expiry and open ID are all
          // non-empty, but the plugin result is sent in either case.
          if (EmptyUtils.isNonEmpty(accessToken) && EmptyUtils.isNonEmpty(expires) && EmptyUtils.isNonEmpty(openid)) {
            QQAuth.this.mTencent.setAccessToken(accessToken, expires);
            QQAuth.this.mTencent.setOpenId(openid);
          }
          INTLLog.d("[ " + seqID + " ] expires : " + expires + ", openid : " + openid);
          QQAuth.this.fillParamsWithAccessToken(this.methodID, this.seqID, accessToken, openid, payToken);
        } catch (Exception ex) {
          INTLLog.e("[ " + this.seqID + " ] get key from json error, message : " + ex.getMessage());
          IT.onPluginRetCallback(observerID, new INTLAuthResult(methodID, 9999, "QQ login error when get key from doReceiveData jsonData", 11, ex.getMessage()), this.seqID);
        }
      }

      @Override public void onWarning(int result) {
        // Warnings are only logged; no callback is sent for them.
        INTLLog.w(new StringBuilder().append("QQLoginListener onWarning result:").append(result).toString());
      }
    }
}
