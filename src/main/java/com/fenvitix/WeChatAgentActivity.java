/*
 * Receives the intents that WeChat sends back to the app and passes the resulting requests and
 * responses to handlers held in a shared static map. onCreate and onNewIntent first check whether
 * the intent is a game-stick transaction to forward to another package. If not, the intent goes to
 * the shared IWXAPI, which calls onReq or onResp on this activity. onCreate also builds that API
 * through initialWXEnv and registers the configured app id. onResp either turns an auth response
 * into a login wake-up intent when no handler is registered, or passes it to every registered
 * handler, and then finishes. mWXApi and mWeChatMessagesQueue are static and shared across
 * instances, so mWXApi must exist before onNewIntent handles an intent.
 */
package com.fenvitix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.WeChatUtil;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.tools.IT;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAgentActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Config key read through INTLConfig.getConfig with an empty-string default, both in
     * initialWXEnv to create the API and in onCreate to register it.
     */
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID";

    //管理来自微信的回调
    public static SparseArray<IWXAPIEventHandler> mWeChatMessagesQueue = new SparseArray<>();
    /**
     * Keys for mWeChatMessagesQueue; SparseArray keeps entries in ascending key order, so handlers
     * stored under these keys are called group, then friend, then login in onReq and onResp.
     */
    public static final int WECHAT_GROUP_CALLBACK = 1;
    public static final int WECHAT_FRIEND_CALLBACK = 2;
    public static final int WECHAT_LOGIN_CALLBACK = 3;

    /**
     * Created once by initialWXEnv and reused by every later instance; it stays null while no app
     * id is configured, which onCreate checks before calling handleIntent.
     */
    public static IWXAPI mWXApi;

    /**
     * Returns true only when the intent carries a transaction starting with "gamestick_launch" and
     * the installed target package's first signing certificate matches one of two fixed MD5
     * digests; it then forwards to that package and finishes. Every other outcome returns false,
     * including exceptions such as the package not being installed, so the caller goes on with
     * normal WeChat handling.
     */
    private boolean handleGameStickIntent(Intent intent) {
        INTLLog.i("handleGameStickIntent start");
        try {
            if (intent != null && intent.getExtras() != null) {
                String transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                INTLLog.i("WXEntryActivity _wxapi_baseresp_transaction:" + transaction);
                if (transaction != null && transaction.startsWith("gamestick_launch")) {
                    // getPackageInfo throws when the package is absent; that lands in the catch
                    // below and yields false.
                    PackageInfo pkgInfo = this.getPackageManager().getPackageInfo("com.tencent.gamestick", PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
                    if (pkgInfo != null && pkgInfo.signatures.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        MessageDigest md5 = MessageDigest.getInstance("MD5");
                        md5.reset();
                        md5.update(pkgInfo.signatures[0].toByteArray());
                        byte[] md5Bytes = md5.digest();
                        for (byte b : md5Bytes) {
                            // Masking turns the signed byte into 0–255, so a byte of -1 becomes
                            // 255 and prints as "ff" rather than a sign-extended "ffffffff".
                            int i = b & 0xff;
                            // Values below 16 print as one hex digit and get a leading zero (10
                            // becomes "0a"), so the 16-byte digest always yields 32 characters.
                            if (Integer.toHexString(i).length() == 1) {
                                sb.append("0");
                                sb.append(Integer.toHexString(i));
                            } else {
                                sb.append(Integer.toHexString(i));
                            }
                        }
                        String hexString = sb.toString();
                        INTLLog.i("certMd5 : " + hexString);
                        // Integer.toHexString gives lowercase digits while the constants are
                        // uppercase, which is why the comparison ignores case.
                        if ("7CC749CFC0FB5677E6ABA342EDBDBA5A".equalsIgnoreCase(hexString) || "00B1208638DE0FCD3E920886D658DAF6".equalsIgnoreCase(hexString)) {
                            INTLLog.i("certMd5 is match");
                            Intent redirectIntent = new Intent();
                            // With no component set, the target is resolved by the action, limited
                            // to the package set below.
                            redirectIntent.setComponent(null);
                            redirectIntent.setAction("com.tencent.gamestick.wxtransactionac");
                            redirectIntent.putExtra("AuthPackageName", this.getPackageName());
                            redirectIntent.setPackage("com.tencent.gamestick");
                            startActivityForResult(redirectIntent, 0x1);
                            // Finishing right after the redirect keeps this pass-through activity
                            // off the back stack; onCreate and onNewIntent then return without
                            // touching WeChat.
                            finish();
                            return true;
                        }
                    }
                } else {
                    INTLLog.i("transaction error");
                }
            } else {
                INTLLog.i("intent is null");
            }
        } catch (Exception e) {
            INTLLog.e(e.getMessage());

        }
        return false;
    }


    /**
     * Falls back to INTLSDK.getActivity() when passed null and builds the API only while mWXApi is
     * still null. It uses the application context, so the static API holds no reference to a
     * single activity.
     */
    public static void initialWXEnv(Activity activity) {
        INTLLog.i("initialWXEnv start");
        if (activity == null) {
            activity = INTLSDK.getActivity();
        }
        if (activity != null) {
            if (mWXApi == null) {
                Context context = activity.getApplicationContext();
                String appId = INTLConfig.getConfig(WECHAT_APP_ID, "");
                if (EmptyUtils.isNonEmpty(appId)) {
                    mWXApi = WXAPIFactory.createWXAPI(context, appId);
                    INTLLog.i("WeChat initialize success with sdk version : " + WeChatUtil.getVersionByReflect());
                } else {
                    INTLLog.e("make sure 'WECHAT_APP_ID' have included in assets/INTLConfig.ini");
                }
                // Runs on every call that finds mWXApi null, including calls where the app id is
                // missing, so repeated calls without an app id report the plugin again.
                IT.reportPlugin("INTLWeChat", "1.17.14.325", "WeChat", WeChatUtil.getVersionByReflect(), "");
            }

        } else {
            INTLLog.e("Must execute INTLSDK.getActivity() first !!!");

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        INTLLog.i("onConfigurationChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        INTLLog.i("onCreate start");
        super.onCreate(savedInstanceState);
        // Makes this activity the SDK's current one; onDestroy and onResp both reset it to null.
        INTLSDK.setActivityCur(this);
        try {
            // A failed native load is only logged; WeChat handling goes on, and the NDKHelper flag
            // is set only when loading succeeded.
            System.loadLibrary("INTLOneSo");
            NDKHelper.setSoLoadedFlag(true);
            INTLLog.i("INTLOneSo.so library is loaded");
        } catch (Exception | UnsatisfiedLinkError e) {
            INTLLog.e("INTLOneSo.so loading failed.");
        }
        // The game-stick check runs before any WeChat setup; when it returns true the activity is
        // already finishing.
        if (handleGameStickIntent(getIntent())) {
            return;
        }
        initialWXEnv(this);
        String appId = INTLConfig.getConfig(WECHAT_APP_ID, "");
        // The && skips registerApp when mWXApi is null. finish() only schedules closing, so the
        // method carries on and still hands the intent to an existing mWXApi.
        boolean isSuccess = mWXApi != null && mWXApi.registerApp(appId);
        if (!isSuccess && !this.isFinishing()) {
            INTLLog.e("register WeChat error , current app id is " + appId);
            finish();
        }
        if (mWXApi == null) {
            return;
        }

        // handleIntent calls back onReq or onResp on this activity for a WeChat message; when it
        // returns false the user is sent back to the main activity with the original intent.
        boolean handleRet = mWXApi.handleIntent(getIntent(), this);
        if (!handleRet) {
            IT.goBackToMainActivity(this, getIntent());
        }
    }

    @Override
    public void onDestroy() {
        INTLLog.i("onDestroy start");
        super.onDestroy();
        INTLSDK.setActivityCur(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        INTLLog.i("onNewIntent start");
        super.onNewIntent(intent);
        // Replacing the stored intent matters because onResp and getWakeupIntent read getIntent()
        // and add their wake-up extras to it.
        setIntent(intent);
        if (handleGameStickIntent(getIntent())) {
            return;
        }
        // Uses the mWXApi created during an earlier onCreate; unlike onCreate, nothing here
        // initialises it.
        boolean handleRet = mWXApi.handleIntent(intent, this);
        if (!handleRet) {
            IT.goBackToMainActivity(this, intent);
        }
    }

    //快速唤起时的回调
    @Override
    public void onReq(BaseReq baseReq) {
        // Forwards the request to every non-null handler, then always returns to the main activity
        // with the wake-up intent, whether or not any handler exists.
        INTLLog.i("onReq mWeChatMessagesQueue.size : " + mWeChatMessagesQueue.size());
        for (int i = 0; i < mWeChatMessagesQueue.size(); i++) {
            IWXAPIEventHandler currentApi = mWeChatMessagesQueue.valueAt(i);
            if (currentApi != null) {
                currentApi.onReq(baseReq);
            }
        }
        
        Intent intent = getWakeupIntent(baseReq);

        IT.goBackToMainActivity(this, intent);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        INTLLog.i("onResp mWeChatMessagesQueue.size : " + mWeChatMessagesQueue.size());
        //唤醒地址 需要消息一下
        if (mWeChatMessagesQueue.size() == 0) {
            // With no registered handler, an auth response is treated as a wake-up that carries
            // login data. The extras use the keys that WeChatLifeCycleObserver.notifyReceiveIntent
            // reads: a code of "abc" gives pluginData {"code":"abc"}, and a null openId becomes
            // "".
            if (baseResp instanceof SendAuth.Resp) {
                INTLLog.i("launch from WeChat, wake up with login info");
                Intent intent = getIntent();
                intent.putExtra(WeChatLifeCycleObserver.INTL_WAKEUP_PLATFORM, "WeChat");


                JSONObject pluginDataJSON = new JSONObject();
                try {
                    pluginDataJSON.put("code", ((SendAuth.Resp) baseResp).code);
                } catch (JSONException e) {
                    INTLLog.e(e.getMessage());
                }
                intent.putExtra(WeChatLifeCycleObserver.INTL_WAKEUP_PLUGIN_DATA, pluginDataJSON.toString());
                intent.putExtra(WeChatLifeCycleObserver.INTL_WAKEUP_OPENID, baseResp.openId == null ? "" : baseResp.openId);
                IT.goBackToMainActivity(this, intent);
            }
        }

        // The current activity is cleared before the handlers run, so they do not see this
        // activity as current.
        INTLSDK.setActivityCur(null);
        // All handlers receive the same response object; with an empty map this loop does nothing.
        for (int i = 0; i < mWeChatMessagesQueue.size(); i++) {
            IWXAPIEventHandler currentApi = mWeChatMessagesQueue.valueAt(i);
            if (currentApi != null) {
                currentApi.onResp(baseResp);
            }
        }
        // The check avoids a second finish when onCreate already called it after a failed
        // registration.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Adds extras to this activity's current intent and returns that intent. THIRD_REQ_RESULT is 0
     * only when a ShowMessageFromWX or LaunchFromWX request has a non-empty openId, and then
     * openid and platform are added; any other request type gets -1 and no openid or platform
     * extras.
     */
    private Intent getWakeupIntent(BaseReq baseReq) {
        INTLLog.i("getWakeupIntent start");
        int errorCode = -1;
        Intent resultIntent = getIntent();
        String openId = "";
        if (baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showMessageFromWXReq = (ShowMessageFromWX.Req) baseReq;
            openId = showMessageFromWXReq.openId;

        } else if (baseReq instanceof LaunchFromWX.Req) {
            LaunchFromWX.Req launchFromWXReq = (LaunchFromWX.Req) baseReq;
            openId = launchFromWXReq.openId;
        }
        if (EmptyUtils.isNonEmpty(openId)) {
            errorCode = 0;
            resultIntent.putExtra("openid", baseReq.openId);
            resultIntent.putExtra("platform", "WeChat");
        }
        resultIntent.putExtra("THIRD_REQ_RESULT", errorCode);
        return resultIntent;
    }

}
