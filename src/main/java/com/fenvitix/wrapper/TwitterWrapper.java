/*
 * Provides static login, logout and session access for two modes chosen by a useSdk flag: the
 * platform SDK's TwitterAuthClient, or TwitterWebActivity with its results parsed here. SDK mode
 * needs initialize before login, and it forwards activity results to the auth client. Web mode
 * stores the caller's callback in a static field and starts the activity with request code 1. It
 * then receives either handleWebLoginResult from the page or a "msg" extra through
 * onActivityResult. A successful web login is kept in the static TwitterWebSession, which
 * isChannelLogin and getSession read and logoutWebView clears along with cookies.
 */
package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.fenvitix.foundation.INTLLog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

/*
 * Twitter渠道调用相关类。
 */
public class TwitterWrapper {

	/**
	 * Shared between login and the later result calls; each web login overwrites it, so only the
	 * latest caller is notified.
	 */
	private static TwitterWrapperCallback mWebCallback;
	private static final String LOG_TAG = "TwitterWrapper";
	private static TwitterAuthClient twitterAuthClient;

	public static boolean isChannelLogin() {
        return TwitterWebSession.isValid();
    }

	/**
	 * Web mode returns 1, the code that login passes to startActivityForResult; SDK mode returns
	 * -1 until loginWithSDK has created the auth client.
	 */
	public static int getRequestCode(boolean useSdk) {
		if (!useSdk) {
			return 1;
		}
		if (twitterAuthClient != null){
			return twitterAuthClient.getRequestCode();
		}
		return -1;
	}

	public static void login(boolean useSdk,
							 Activity activity,
							 String requestUrl,
							 TwitterWrapperCallback callback) {
		if (activity == null || callback == null) {
			INTLLog.i("activity or callback is null");
			return;
		}
		if (useSdk) {
			TwitterWrapper.loginWithSDK(activity, callback);
			return;
		}

		// requestUrl must not be null here; an empty URL is logged and the method returns without
		// calling the callback.
		if (requestUrl.isEmpty()) {
			INTLLog.i("web login url is null");
			return;
		}

		TwitterWrapper.mWebCallback = callback;
		Intent intent = new Intent(activity, TwitterWebActivity.class);
		intent.putExtra("url", requestUrl);
		activity.startActivityForResult(intent, 1);
	}

	public static boolean initialize(Activity activity,
									 String consumerKey, String consumerSecret,
									 boolean bDebug){
		// Both keys must be non-empty; any exception from Twitter.initialize is logged and
		// reported as false instead of being thrown.
		if(activity == null || consumerKey.isEmpty() || consumerSecret.isEmpty()){
			INTLLog.i("Twitter Login Use SDK, activity or config lost");
			return false;
		}

		try{
			Twitter.initialize(getTwitterConfig(activity, consumerKey, consumerSecret, bDebug));
			INTLLog.d("Twitter initialize success");
		}catch (Exception e){
			INTLLog.i("decrypt catch exception : " + e.toString());
			return false;
		}
		return true;
	}

	private static TwitterConfig getTwitterConfig(Activity activity, String consumerKey,
												  String consumerSecret, boolean bDebug){
		TwitterConfig.Builder builder;
		builder = new TwitterConfig.Builder(activity);
		builder.debug(bDebug);
		builder.twitterAuthConfig(new TwitterAuthConfig(consumerKey,consumerSecret));
		return builder.build();
	}

	/**
	 * SDK mode cancels only if an auth client exists; web mode only logs, because the activity
	 * reports its own cancel result.
	 */
	public static void cancelAuthorize(boolean useSdk){
		if (useSdk && twitterAuthClient != null) {
			INTLLog.i("user cancel login");
			twitterAuthClient.cancelAuthorize();
		} else{
			INTLLog.i("twitter webview login mode user cancel login");
		}

	}
	
	private static void loginWithSDK(Activity activity,
                                     final TwitterWrapperCallback callback) {
		if (activity == null || callback == null) {
			INTLLog.e("activity or callback is null");
			return;
		}

		// Failures reach the caller with SDK_LOGIN_ERROR_CODE 9999 and the exception message, or
		// with an empty message when the exception is null.
		Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
			@Override
			public void failure(TwitterException exception) {
				String errorMsg = exception == null ? "" : exception.getMessage();
				callback.onFailure(SDK_LOGIN_ERROR_CODE,errorMsg);
			}
			@Override
			public void success(Result<TwitterSession> result) {
				callback.onSuccess(new TwitterWrapperSession(result.data));
			}
		};
		// A new client is created for each login and kept statically, so getRequestCode,
		// cancelAuthorize and onActivityResult all use the same one.
		twitterAuthClient = new TwitterAuthClient();
		twitterAuthClient.authorize(activity, twitterSessionCallback);
	}
	
	public static void logout(Context context, boolean useSdk) {
		if (useSdk) {
			TwitterCore.getInstance().getSessionManager().clearActiveSession();
		} else {
			logoutWebView(context, true);
		}
	}

	public static void logoutWebView(Context context, boolean deleteApiCookies) {
		if (context == null) {
			return;
		}
		TwitterWebSession.clearSession();
		CookieManager cookieManager = CookieManager.getInstance();
		// Writing the bare "auth_token=" overwrites that cookie with an empty value; flush makes
		// the change persist.
		cookieManager.setCookie(TWITTER_COOKIE_URL, TWITTER_COOKIE_NAME);
		cookieManager.flush();
		if (deleteApiCookies)
			deleteCookiesForDomain(context, TWITTER_API_URL);
	}

	private static void deleteCookiesForDomain(Context context,
			String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager == null)
			return;
		// Each cookie name, the text before its first "=", is expired on every domain variant from
		// getDomainSet, and then the store is flushed.
		String cookieGlob = cookieManager.getCookie(url);
		StringBuilder keyValueBuilder = new StringBuilder();
		keyValueBuilder.append("cookieGlob："+cookieGlob);
		if (cookieGlob != null) {
			String[] cookiePairs = cookieGlob.split(";");
			int pairCount = cookiePairs.length;
			for (int j = 0; j < pairCount; j++) {
				String[] keyValue = cookiePairs[j].split("=");
				Iterator domainIterator = getDomainSet(url)
						.iterator();
				while (domainIterator.hasNext()) {
					String domain = (String) domainIterator.next();
					// Expire the cookie by writing an empty value with a past date
					cookieManager.setCookie(domain, keyValue[0]
							+ "=; Expires=Sat, 1 Jan 2000 00:00:01 UTC;");
				}
			}
			cookieManager.flush();
			cookieGlob = cookieManager.getCookie(url);
			keyValueBuilder.append("delete domain cookie："+cookieGlob);
		}
	}

	/**
	 * For "api.twitter.com" the set holds "api.twitter.com" and ".api.twitter.com", plus
	 * ".twitter.com" because the first dot (index 3) and the last dot (index 11) differ. A host
	 * with one dot, such as "twitter.com", yields only the first two entries.
	 */
	private static HashSet<String> getDomainSet(
			String url) {
		HashSet<String> domainSet = new HashSet<String>();
		String host = Uri.parse(url).getHost();
		domainSet.add(host);
		domainSet.add("." + host);
		int firstDot = host.indexOf(".");
		int lastDot = host.lastIndexOf(".");
		if (firstDot != lastDot)
			domainSet.add(host.substring(host.indexOf('.')));
		return domainSet;
	}

	private static final String TWITTER_COOKIE_URL = "https://.twitter.com";
	private static final String TWITTER_COOKIE_NAME = "auth_token=";
	private static final String TWITTER_API_URL = "https://api.twitter.com";

	public static final int WEBVIEW_LOGIN_ERROR_CODE = -2;
	public static final int SDK_LOGIN_ERROR_CODE = 9999;

	/**
	 * Process-wide static state: setSession replaces all four fields at once, and clearSession
	 * resets them to empty strings.
	 */
	public static class TwitterWebSession
	{
		private static String webOAuthToken = "";
		private static String webOAuthTokenSecret = "";
		private static String webUserId = "";
		private static String webUserName = "";

		private TwitterWebSession()
		{
		}

		public static void setSession(String token, String tokenSecret, String userId, String userName)
		{
			webOAuthToken = token;
			webOAuthTokenSecret = tokenSecret;
			webUserName = userName;
			webUserId = userId;
		}

		public static TwitterWrapperSession getSession()
		{
			return new TwitterWrapperSession(webOAuthToken, webOAuthTokenSecret, webUserId, webUserName);
		}

		/**
		 * Token, secret and user id must all be non-empty; the user name is not checked.
		 */
		public static boolean isValid()
		{
			if (!webOAuthToken.isEmpty() && !webOAuthTokenSecret.isEmpty() && !webUserId.isEmpty()) {
				return true;
			}
			return false;
		}

		public static void clearSession()
		{
			webOAuthToken = "";
			webOAuthTokenSecret = "";
			webUserName = "";
			webUserId = "";
		}
	}

	/**
	 * Returns null unless the web session passes isValid; SDK-mode sessions are not read here.
	 */
	public static TwitterWrapperSession getSession(){
		if (TwitterWebSession.isValid()){
			return TwitterWebSession.getSession();
		}
		return null;
	}

	/**
	 * In web mode any result with a "msg" extra goes to onFailure with the raw resultCode: 0 for
	 * user back or close, -1 for the switch-app failure and 1501 for a WebView that could not be
	 * built. The success result has no extra and is skipped, because handleWebLoginResult has
	 * already run.
	 */
	public static void onActivityResult(boolean useSdk,
										int requestCode,
										int resultCode,
										Intent data){
		if(useSdk && twitterAuthClient != null){
			twitterAuthClient.onActivityResult(requestCode, resultCode, data);
		}

		String errorMsg;
		if(!useSdk && data != null && data.getStringExtra("msg") != null){
			errorMsg = data.getStringExtra("msg");
			TwitterWrapper.mWebCallback.onFailure(resultCode, errorMsg);
		}
	}

	public static void handleWebLoginResult( String response){
		/*
		 *	On success the string looks like {"code":0,"msg":{}}
			where msg is a json object that may hold
			{
				"oauth_token":"",
				"oauth_token_secret":"",
				"screen_name":"",
				"user_id":""
			}
		*/
		TwitterWrapperCallback callback = mWebCallback;
		// Null or empty input, or no stored callback, returns without notifying anyone.
		if (callback == null ||
				response == null || response.isEmpty()){
			Log.e(LOG_TAG, "web login result or callback is null");
			return;
		}
		try{
			JSONObject json = new JSONObject(response);
			int code = json.getInt("code");
			// Fields missing from msg become empty strings. The result that TwitterWebActivity
			// builds carries only the two token fields, so screen_name and user_id stay empty on
			// that path.
			if(code == 0){
				JSONObject result = json.getJSONObject("msg");
				String oauth_token = "";
				if(result.has("oauth_token")){
					oauth_token = result.getString("oauth_token");
				}

				String oauth_token_secret = "";
				if(result.has("oauth_token_secret")){
					oauth_token_secret = result.getString("oauth_token_secret");
				}

				String screen_name = "";
				if(result.has("screen_name")){
					screen_name = result.getString("screen_name");
				}

				String user_id = "";
				if(result.has("user_id")){
					user_id = result.getString("user_id");
				}

				TwitterWebSession.setSession(oauth_token, oauth_token_secret,
						user_id, screen_name);
				callback.onSuccess(TwitterWebSession.getSession());
			} else{
				// Non-zero codes are passed through, such as -2 from the page, with msg turned
				// into JSON text, for example {"msg":"..."}.
				int errorCode = json.optInt("code");
				String msg = json.opt("msg") != null 
						? json.opt("msg").toString() : "";
								callback.onFailure( errorCode, msg);
			}
		}catch(Exception e){
			// A missing code, a missing msg object on success, or malformed JSON ends up here and
			// is reported as -3.
			String error = "TwitterWeb page data parse with exception : " + e.getMessage();
			Log.e(LOG_TAG, error);
			callback.onFailure(-3, error);
		}

	}
	
}
