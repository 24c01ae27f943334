/*
 * Runs LINE login and logout as an auth channel. Login checks that a LINE API client exists and
 * registers a handler under key 1 in the shared LineLifeCycleObserver queue. It then builds the
 * scope list and starts the LINE login activity with request code 14. When the result arrives, the
 * handler removes itself and reports either a plugin result holding the access token as JSON, or
 * an INTLAuthResult error, through IT.onPluginRetCallback, tagged with the caller's sequence ID.
 * Logout calls the LINE client's logout on a new thread and reports afterwards.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LineAuth implements AuthInterface {
   /**
    * Report type sent by IT.reportLog at the end of every login call that gets past the client
    * check.
    */
   private final String LINE_LOGIN_REPORT_TYPE = "LineLogin";

   /**
    * Request code passed to startActivityForResult; the handler ignores results carrying any other
    * code, so both uses must stay equal.
    */
   private final int LINE_LOGIN_REQUEST_CODE = 14;

   /**
    * Builds the handler that turns the LINE activity result into exactly one plugin callback; it
    * must be registered before the login activity starts, since the result reaches this class only
    * through the queue.
    */
   private void setLineLoginCallback(String seqID, int methodId) {
    INTLLog.i("[ " +seqID +" ] setLineLoginCallback is start");
    LineLifeCycleObserver.mActivityMessageQueue.put(1,new IActivityEventHandler() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            INTLLog.i("[ " +seqID +" ] setLineLoginCallback onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
            // Results with other request codes are ignored and the handler stays registered, so an
            // unrelated activity result does not consume the pending login.
            if (requestCode == LINE_LOGIN_REQUEST_CODE){
                // Removing the handler before reading the result makes it fire once; a later
                // result with the same code no longer reaches it.
                LineLifeCycleObserver.mActivityMessageQueue.delete(1);
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                INTLLog.i("[ " +seqID +" ] result.getResponseCode() : " + result.getResponseCode());
                switch (result.getResponseCode()) {
                    case SUCCESS://LINE 登录成功
                        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodId);
                        pluginResult.channel_ = "Line";
                        pluginResult.channelid_ = 14;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Any exception while reading the credential or building the JSON
                            // sends the error path below instead of a token.
                            jsonObject.put("access_token", result.getLineCredential().getAccessToken().getTokenString());
                            pluginResult.plugin_data_ = jsonObject.toString();
                        } catch (Exception ex) {
                            INTLLog.e("[ " +seqID +" ] catch exception : " + ex.getMessage());
                            INTLAuthResult intlErrorResult = new INTLAuthResult(methodId, 1000, 1000, "catch excption : " + ex.getMessage() );
                            intlErrorResult.channel_ = "Line";
                            intlErrorResult.channelid_ = 14;
                            IT.onPluginRetCallback(101, intlErrorResult, seqID);
                            // Leaving the switch here keeps the success callback from also being
                            // sent after an error.
                            break;
                        }
                        INTLLog.i("[ " +seqID +" ] pluginResult = " + pluginResult.toString());
                        IT.onPluginRetCallback(106, pluginResult, seqID);
                        break;
                    case CANCEL:
                    case AUTHENTICATION_AGENT_ERROR://取消登录
                        // Declared in this case but also assigned and used by the default branch,
                        // since all cases share one switch scope.
                        INTLAuthResult intlErrorResult;
                        INTLLog.i("[ " + seqID + " ] Line Login Cancel by user");
                        // The detail code is the ordinal of the LINE response enum, so it depends
                        // on that enum's declaration order; CANCEL and AUTHENTICATION_AGENT_ERROR
                        // both say "Cancelled" but carry different ordinals.
                        intlErrorResult = new INTLAuthResult(methodId, 2, result.getResponseCode().ordinal(), "Cancelled");
                        intlErrorResult.channel_ = "Line";
                        intlErrorResult.channelid_ = 14;
                        IT.onPluginRetCallback(101, intlErrorResult, seqID);
                      break;
                    // Every response code other than SUCCESS, CANCEL and
                    // AUTHENTICATION_AGENT_ERROR ends here with code 9999 and its ordinal.
                    default://其他错误
                        INTLLog.i("[ " + seqID + " ] An authentication agent error occurred.");
                        intlErrorResult = new INTLAuthResult(methodId, 9999, result.getResponseCode().ordinal(), "An authentication agent error occurred. ");
                        intlErrorResult.channelid_ = 14;
                        intlErrorResult.channel_ = "Line";
                        IT.onPluginRetCallback(101, intlErrorResult, seqID);
                  break;
                }
            }
        }

        @Override
        public void onDestroy() {
            INTLLog.i("[ " +seqID +" ] setLineLoginCallback onDestroy");
            LineLifeCycleObserver.mActivityMessageQueue.delete(1);
        }
        });
    }
    /**
     * Client copied from LineUtil; when null, login and logout report a configuration error
     * instead of calling LINE.
     */
    private LineApiClient lineApiClient;

    /**
     * On a new instance the field is still null, so LineUtil.initialize runs each time; the client
     * may still be null afterwards.
     */
    public LineAuth(String reqID){
      INTLLog.i("[ " +reqID +"] LineLogin initialize start ");
      if(this.lineApiClient==null){
        LineUtil.initialize(reqID);
        this.lineApiClient = LineUtil.lineApiClient;
      }
    }

   @Override
   public int getAuthOverTime() {
      INTLLog.i("getAuthOverTime from channel line");
      // Timeout comes from INTLAuth, keyed by the LINE app package, with 45 passed alongside it.
      return INTLAuth.getPluginAuthOverTime("jp.naver.line.android",45);
   }

   @Override
    public void login(INTLBaseParams params, String channelPermissions) {
      INTLLog.i("[ " +params.seq_id_ +" ] methodID : " + params.method_id_ +", Line login with permissions : " + channelPermissions + ", extra : " + params.extra_json_);
      // The check only changes the log line; login proceeds either way.
      if (LineUtil.checkSDKVersionIsEnable()) {
         INTLLog.i("[ " +params.seq_id_ +" ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
      } else {
         INTLLog.i("[ " +params.seq_id_ +" ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
      }
      // Checked before the handler is registered, so this early return leaves no handler in the
      // queue.
      if(this.lineApiClient==null){

        INTLAuthResult intlAuthResult = new INTLAuthResult(params.method_id_, 17, 13,"make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'");
        intlAuthResult.channel_ = "Line";
        intlAuthResult.channelid_ = 14;
        IT.onPluginRetCallback(101, intlAuthResult, params.seq_id_);
        return;
      }
      // The handler is registered before the scopes are parsed, and is removed again if parsing
      // the scopes or starting the login activity fails.
      setLineLoginCallback(params.seq_id_ ,params.method_id_);
      List<Scope> permissionsList = new ArrayList<>();
        // With empty permissions the scopes default to PROFILE and OPENID_CONNECT.
        if (EmptyUtils.isEmpty(channelPermissions)){
          permissionsList.add(Scope.PROFILE);
          permissionsList.add(Scope.OPENID_CONNECT);
        }else {
          final String regex = ",";
          // Splits on commas only, e.g. "profile,openid" gives ["profile", "openid"]; there is no
          // trimming, so "profile, openid" passes " openid" with its space to convertToScopeList.
          String[] permission = channelPermissions.split(regex);
          ArrayList<String> permissions = new ArrayList<>();
          Collections.addAll(permissions, permission);
          try {
            permissionsList = Scope.convertToScopeList(permissions);
          }catch (Exception ex){
            INTLLog.e("[ " +params.seq_id_ +" ] catch exception : " + ex.getMessage());
            INTLAuthResult intlErrorResult = new INTLAuthResult(params.method_id_, 1000, 1000, "catch exception : " + ex.getMessage() );
            intlErrorResult.channelid_ = 14;
            intlErrorResult.channel_ = "Line";
            // Removes the handler registered above before reporting, so no handler waits for an
            // activity that was never started.
            LineLifeCycleObserver.mActivityMessageQueue.delete(1);
            IT.onPluginRetCallback(101, intlErrorResult, params.seq_id_);
            return;
          }
        }

      try {
        LineAuthenticationParams.Builder builder =
          new LineAuthenticationParams.Builder().scopes(permissionsList);
        INTLLog.i("[ " +params.seq_id_ +" ] lineLogin with permission : " + Arrays.deepToString(permissionsList.toArray()));
        // Uses the current activity and the channel ID held by LineUtil; any exception here or in
        // starting the activity is caught below.
        Intent ltIntent = LineLoginApi.getLoginIntent(INTLSDK.getActivity(), LineUtil.getLineChannelID(), builder.build());
        INTLSDK.getActivity().startActivityForResult(ltIntent,LINE_LOGIN_REQUEST_CODE);
      }catch(Exception ex){
        INTLLog.e("[ " +params.seq_id_ +" ] loginWithPermissions error, Exception : " + ex.getMessage());
        LineLifeCycleObserver.mActivityMessageQueue.delete(1);
        // This INTLAuthResult constructor takes five arguments, with a message string in second
        // place, unlike the four-argument form used elsewhere.
        INTLAuthResult intlAuthResult = new INTLAuthResult(params.method_id_, 9999, "line error occur", 1000, ex.getMessage());
        intlAuthResult.channel_ = "Line";
        intlAuthResult.channelid_ = 14;
        IT.onPluginRetCallback(101, intlAuthResult, params.seq_id_);
      }
      // Reached whether the launch succeeded or threw, but not after the early returns above.
      IT.reportLog(LINE_LOGIN_REPORT_TYPE,params.seq_id_);
    }

    @Override
    public void logout(final INTLBaseParams params) {
      if (LineUtil.checkSDKVersionIsEnable())
         INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
      else {
         INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
      }
      if (this.lineApiClient == null) {
        // Both logout paths report on callback 105; this one carries the configuration error.
        IT.onPluginRetCallback(105,new INTLResult(params.method_id_, 17, 13, "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'"), params.seq_id_);
        return;
      }
    // lineApiClient.logout runs on a new thread, and the success callback is sent from that thread
    // after logout returns.
    new Thread(new Runnable() {
        @Override
        public void run() {
          lineApiClient.logout();
          IT.onPluginRetCallback(105,new INTLResult(params.method_id_, 0), params.seq_id_);
          INTLLog.i("[ " +  params.seq_id_ + " ] Line logout success");
        }
      }).start();
    }
}
