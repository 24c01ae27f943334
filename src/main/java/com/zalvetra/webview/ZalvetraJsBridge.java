/*
 * Carries messages between the page's JavaScript and Unity. The web view client passes each
 * navigated URL to canResolved, and parseMessage then uses reflection to call the one-String
 * method of this class named by funcname. Handlers read their "args=" and "callback=" values with
 * GetJSParam and forward requests to Unity through JaveToCSharp. For requests that expect an
 * answer, the handler stores the JS callback name in a field, and the matching *_CallBack method
 * later returns Unity's result through SendToJS. Init must run first, and the web view and
 * activity it sets are static, so every instance shares the latest ones.
 */
package com.zalvetra.webview;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvetraJsBridge {
	/**
	 * canResolved accepts only URLs that start with this text, and parseMessage removes it before
	 * dispatching.
	 */
	public static final String m_jsonPrefix = "uniwebview://webview?funcname=";

	static final String CALLBACK_STRING = "callback=";
	static final String ARG_STRING = "args=";
	private static Activity mActivity;
	private static WebView mWebView;

	WebViewEx mWebViewEx;
	
	/**
	 * Overwrites the static web view and activity, so the most recent Init wins for all instances.
	 */
	public void Init(WebView webView, Activity activity, WebViewEx webViewEx)
	{
		mWebView = webView;
		mActivity = activity;
		
		mWebViewEx = webViewEx;
	}

	/**
	 * True for null as well as "", so handlers can test parameters that GetJSParam did not find.
	 */
	public boolean ckIsEmpty(String InString) {
		if (InString == null) {
			return true;
		}
		
		return InString.isEmpty();
	}

	/**
	 * Sends only when both flags on the WebViewEx are set, otherwise the call is just logged. The
	 * payload joins method and argument with "_", so ("PlayAudio", "1") arrives in Unity as
	 * "PlayAudio_1".
	 */
	public void JaveToCSharp(String InMethod, String InArg) {
		WebViewEx.MyLog("JaveToCSharp " + InMethod + "_" + InArg);

		try {
			if (mWebViewEx.m_bInWebView && mWebViewEx.m_bInUnity) {
				UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "JaveToCSharp", InMethod + "_" + InArg);
			}
		} catch (Exception e) {
			WebViewEx.MyLog(e.toString());
		}
	}

	public boolean canResolved(String jsonString) {
		WebViewEx.MyLog("the message from url loading:" + jsonString);
		if (ckIsEmpty(jsonString)) {
			WebViewEx.MyLog("JsonMessage is empty");
			return false;
		}
		
		return jsonString.startsWith(m_jsonPrefix);
	}

	// calls the method of this class named by funcname, passing the message without its prefix.
	public void parseMessage(String jsonString) {
		if (mWebView == null) {
			WebViewEx.MyLog("JsBridge error, mWebView is null");
			return;
		}
		if (mActivity == null) {
			WebViewEx.MyLog("JsBridge error, mActivity is null");
			return;
		}

		String cleanString = jsonString.replace(m_jsonPrefix, "");

		String[] arrayString = cleanString.split("&");
		if (arrayString.length >= 1) {
			String methodName = arrayString[0];

			Method method = null;
			try {
				// Only methods declared in this class that take exactly one String can be reached.
				// An unknown name ends in NoSuchMethodException, which is only logged.
				method = getClass().getDeclaredMethod(methodName, String.class);
				try {
					// The whole cleaned string is passed, including the method-name segment, so
					// each handler finds its own parameters with GetJSParam.
					method.invoke(this, cleanString);
				} catch (IllegalAccessException e) {
					WebViewEx.MyLog(e.getMessage());
				} catch (IllegalArgumentException e) {
					WebViewEx.MyLog(e.getMessage());
				} catch (InvocationTargetException e) {
					WebViewEx.MyLog(e.getMessage());
				}
			} catch (NoSuchMethodException e) {
				WebViewEx.MyLog(e.getMessage());
			}
		}

	}

	// return the param whose key is paramName, if there is none, return ""
	public String GetJSParam(String cleanString, String paramName) {
		// Uses the first segment that starts with paramName, removes paramName from it and
		// URL-decodes the rest as UTF-8. For example "args=%7B%22type%22%3A%221%22%7D" becomes
		// {"type":"1"}.
		String[] arrayString = cleanString.split("&");
		String desString = "";
		for (int i = 0; i < arrayString.length; i++) {
			if (arrayString[i].startsWith(paramName)) {
				String rawString = arrayString[i].replace(paramName, "");
				try {
					desString = URLDecoder.decode(rawString, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		return desString;
	}

	public void SendToJS(String jsFunc, String param) {
		// JSONObject.quote turns param into an escaped JS string literal, so SendToJS("cb", "1")
		// loads javascript:cb("1").
		String loadJS = String.format("javascript:%s(%s)", jsFunc, JSONObject.quote(param));
		if (mWebView != null) {
			mWebView.loadUrl(loadJS);
		}

		WebViewEx.MyLog("SendToJS  " + loadJS);
	}

	/**
	 * Callback names from the latest request of each kind. They stay empty until a request
	 * supplies one, and a later request without a callback keeps the old name.
	 */
	String m_jsCheckWifiCallBackString = "";
	String m_jsIsBgSoundPlay= "";
	String m_GetUserInfoString= "";

	public void SetCaption(String cleanString) {
		WebViewEx.MyLog("setcaption " + cleanString);

		// setcaption
		String CaptionString = GetJSParam(cleanString, ARG_STRING);
		if (!ckIsEmpty(CaptionString)) {
			WebViewEx.MyLog("setcaption " + CaptionString);
		}

		// 只要有回掉就一定先回掉
		String funname = GetJSParam(cleanString, CALLBACK_STRING);
		if (!ckIsEmpty(funname) ) 
		{
			// The callback is called with an empty string, after the caption has only been logged.
			SendToJS(funname, ""); 												
		}
		
	}

	public void PlayAudio(String cleanString) {
		// args must be JSON with a "type" field. Type "1" also shows the loading UI, "2" hides it,
		// "3" is only forwarded to Unity, and any other value does nothing.
		final String mAudioArg = GetJSParam(cleanString, ARG_STRING);
		if (!ckIsEmpty(mAudioArg)) {
			WebViewEx.MyLog("PlayAudio " + mAudioArg);

			try {
				JSONObject jsonObject = new JSONObject(mAudioArg);
				String type = jsonObject.optString("type");

				try {
					if (type.equals("1")) {
						JaveToCSharp("PlayAudio", type);
						mWebViewEx.SetLoadingUI(true);
					} else if (type.equals("2")) {
						JaveToCSharp("PlayAudio", type);
						mWebViewEx.SetLoadingUI(false);
					}
					else if (type.equals("3")) {
						JaveToCSharp("PlayAudio", type);
					}
				} catch (NumberFormatException e) {
					WebViewEx.MyLog(e.toString());
				}

			} catch (JSONException e) {
				WebViewEx.MyLog(e.toString());
			}

		}
	}

	public void CloseWebViewUI(String cleanString) {
		WebViewEx.MyLog("CloseWebViewUI " + cleanString);

		if (mWebViewEx != null) {
			mWebViewEx.FakeCloseWebUI();
		}
	}

	public void SetHome(String cleanString) {
		WebViewEx.MyLog("SetHome " + cleanString);

		if (mWebViewEx != null) {
			mWebViewEx.SetHome();
		}
	}

	public void SetSubscibe(String cleanString) {
		WebViewEx.MyLog("SetSubscibe " + cleanString);

		if (mWebViewEx != null) {
			mWebViewEx.SetSubscibe();
		}
		// After the subscribe view is set, Unity also gets the same "PlayAudio_3" message that
		// SetDetail sends.
		JaveToCSharp("PlayAudio", "3");
	}

	public void SetDetail(String cleanString) 
	{
		JaveToCSharp("PlayAudio", "3");
	}

	public void PlayBgSound(String cleanString)
	{
		// Unity receives "PlayBgSound_1" to start, and StopBgSound sends "PlayBgSound_0".
		JaveToCSharp("PlayBgSound", "1");
	}
	
	public void StopBgSound(String cleanString)
	{
		JaveToCSharp("PlayBgSound", "0");
	}

	public void CheckBattery(String cleanString) {
		WebViewEx.MyLog("CheckBattery " + cleanString);

		JaveToCSharp("GetBatteryLevel", "");
	}

	// uniwebview://webview?funcname=CheckWifi&callback=checkWifiCallback
	public void CheckWifi(String cleanString) {
		WebViewEx.MyLog("CheckWifi " + cleanString);
		
		// The answer comes back later through CheckWifi_CallBack, which uses the callback name
		// stored below.
		JaveToCSharp("CheckWifi", "");

		String funname = GetJSParam(cleanString, CALLBACK_STRING);

		if (!ckIsEmpty(funname)) {
			m_jsCheckWifiCallBackString = funname;
		}
	}
	
	/**
	 * Turns Unity's integer into a decimal string, so 1 loads cb("1"). It does nothing if no
	 * callback was ever registered.
	 */
	public void CheckWifi_CallBack(int info)
	{
		
		if (!ckIsEmpty(m_jsCheckWifiCallBackString) ) 
		{
			String result = Integer.toString(info);	
			SendToJS(m_jsCheckWifiCallBackString, result);
		}

	}

	public void RejectInvite(String cleanString) {
		WebViewEx.MyLog("RejectInvite " + cleanString);
		JaveToCSharp("RejectInvite", "");
	}

	// uniwebview://webview?funcname=AccepInvited&callback=AccepInvited
	public void AccepInvited(String cleanString) {
		WebViewEx.MyLog("AccepInvited " + cleanString);

		JaveToCSharp("AccepInvited", "");
	}

	public void ZalvetraShareQQUrl(String cleanString) {
		WebViewEx.MyLog("ZalvetraShareUrl " + cleanString);
	}

	public void ZalvetraShareWxUrl(String cleanString) {
		WebViewEx.MyLog("ZalvetraShareWxUrl " + cleanString);
	}

	public void WebLoaded(String cleanString) {

		WebViewEx.MyLog("WebLoaded " + cleanString);

	}

    public void SetCommonThing(String cleanString){
        // The decoded "args=" value is forwarded unchanged, and it is empty when the parameter is
        // missing.
        String org = GetJSParam(cleanString,"args=");
        JaveToCSharp("SetCommonThing",org);
    }
    
    public void SetCommonThing64(String cleanString){
        String org = GetJSParam(cleanString,"args=");
        JaveToCSharp("SetCommonThing64",org);
    }
    
    //return user info
    //uniwebview://webview?funcname=GetUserInfo&callback=getUserInfoCallback
    public void GetUserInfo(String cleanString)
    {
		WebViewEx.MyLog("GetUserInfo " + cleanString);

		JaveToCSharp("GetUserInfo", "");

		String funname = GetJSParam(cleanString, CALLBACK_STRING);
		if (!ckIsEmpty(funname)) 
		{
			m_GetUserInfoString = funname;
		}    	
    }
    
	/**
	 * Unity's string is passed to the stored callback as a quoted JS string literal.
	 */
	public void GetUserInfo_CallBack(String info)
	{
		if (!ckIsEmpty(m_GetUserInfoString)) 
		{
			SendToJS(m_GetUserInfoString, info);
		}    	
		
	}
	
	//是否在播放bgm，比如听后再说等
    public void IsBgSoundPlay(String cleanString)
    {
        WebViewEx.MyLog("IsBgSoundPlay " + cleanString);
		
		JaveToCSharp("IsBgSoundPlay", "");

		String funname = GetJSParam(cleanString, CALLBACK_STRING);
		if (!ckIsEmpty(funname)) 
		{
			m_jsIsBgSoundPlay = funname;
		}  
    }
    
	public void IsBgSoundPlay_CallBack(int info)
	{
		
		if (!ckIsEmpty(m_jsIsBgSoundPlay)) 
		{
			String result = Integer.toString(info);	
			SendToJS(m_jsIsBgSoundPlay, result);
		}

	}
	
    public void SetRedPoint(String cleanString){
        String org = GetJSParam(cleanString,"args=");
        JaveToCSharp("SetRedPoint",org);
    }
    
	/**
	 * Returns the app icon as JPEG bytes at quality 90, or null when Init has not set an activity.
	 * When the icon resource cannot be decoded as a bitmap, the icon drawable is drawn onto an
	 * ARGB bitmap of at least 1x1.
	 */
	public byte[] getAppIconData() throws PackageManager.NameNotFoundException
	{
		if(mActivity == null)
		{
			return null;
		}
		
		String myPck = mActivity.getPackageName();
		PackageManager pm = mActivity.getPackageManager();
		ApplicationInfo info = null;

		info = pm.getApplicationInfo(myPck, PackageManager.GET_META_DATA);

		Resources rs = pm.getResourcesForApplication(info);
		Bitmap bm = BitmapFactory.decodeResource(rs, info.icon);
		if (bm == null) {
			Drawable d = pm.getApplicationIcon(info);
			bm = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);

		return baos.toByteArray();

	}
}
