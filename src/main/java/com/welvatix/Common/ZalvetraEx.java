/*
 * Hosts the Unity player inside a BaseActivity subclass and connects lifecycle, input,
 * permissions, deep links, screen capture and crash reporting to it. onCreate records static state
 * and channel IDs and starts AppsFlyer before the base class runs. OnLauncherTaskComplete then
 * works on the UI thread: it initializes the INTL SDK, loads native libraries, creates the
 * UnityPlayer and calls SgameStart, which runs the one-time window setup in init_2. Results go
 * back to Unity through UnitySendMessage to BootObj/WebViewSys. State is shared through the static
 * m_CurrentActivity and through SGameUtility globals, notably g_EnableInput, which gates the
 * dispatch overrides, and g_ShowCheatWindow, which is set by a launch-URI flag or by a tap
 * sequence.
 */
package com.welvatix.Common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import com.appsflyer.AppsFlyerLib;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.deeplink.INTLDeepLink;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.tools.IT;
import com.welvatix.Helper.CloudHelper;
import com.welvatix.Utils.LogWriter;
import com.welvatix.Utils.SystemUtil;
import com.tencent.apollo.qr.QRCodeAPI;
import com.tencent.msdk.pelronix.webview.common.MSDKPlatform;
import com.elriren.gcloud.newapkchannel.ApkChannelUtil;
import com.tornenor.module_umi.BQConfig;
import com.tornenor.module_umi.BaseActivity;
import com.unity3d.player.UnityPlayer;
import com.rallaria.pandora.srp.ScreenRecordAssistant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import umi.update.android.bg_updater_manager;

import unnamed.LayoutParamsUtils;

/**
 * Main game activity: hosts the Unity player and wires up the SDKs used by the game.
 */
public class ZalvetraEx extends BaseActivity implements
		AudioManager.OnAudioFocusChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Read from the "ISLivingVersion" metadata in OnLauncherTaskComplete before SgameStart runs; a
	 * value of 1 makes SgameStart disable native video.
	 */
	public int m_ISLivingVersion = 0;
	/**
	 * Read from the "HOK_Garena" metadata with default 0 in initChannelWithMetaData; in this class
	 * it is only logged.
	 */
	int m_HOK_Garena = 0;

	/**
	 * Stays 0 until SgameStart or init_2 sets it, so onWindowFocusChanged does not re-apply
	 * immersive flags before then.
	 */
	private int currentApiVersion;
	/**
	 * Set to this in onCreate; passed as the UnityPlayer's context and to CloudHelper.autoLogin.
	 */
	private ContextWrapper mContext;

	public ZalvetraEx() {
		super.DelayStartUnit();
	}

	/**
	 * Passes the new intent to the QR, INTL and MSDK handlers, and to Unity as a deep link. Any
	 * exception is logged and swallowed so a bad intent cannot crash the activity.
	 */
	@Override
	@SuppressLint("LongLogTag")
	public void onNewIntent(Intent intent) {
		try {
			LogWriter.writeLog("onNewIntent");
			super.onNewIntent(intent);
			QRCodeAPI.getInstance().RefreshLaunch(intent);
			INTLSDK.onNewIntent(intent);
			// Deep links are forwarded only after OnLauncherTaskComplete sets m_bLoadlibryOK. A
			// link that starts the app is handled by InitIntl from getIntent() instead.
			if (m_bLoadlibryOK) {
				Uri data = intent.getData();
				if (data != null) {
					onHandleDeepLink(data.toString());
				}
			}
			LogWriter.writeLog("onNewIntent : initTikTok");
			initTikTok();
			MSDKPlatform.onNewIntent(intent);
		} catch (Exception e) {
			LogWriter.writeLog("SGameActivity onNewIntent " + e.getMessage());
		}
	}

	@Override
	public void onPause() {
		LogWriter.writeLog("sgame onPause");
		super.onPause();
	}

	/**
	 * MSDK lifecycle registration is repeated on every resume, after the base class has resumed.
	 */
	@Override
	public void onResume() {
		LogWriter.writeLog("sgame onResume");
		super.onResume();
		MSDKPlatform.registerMSDKLifeCycle(this);
	}


	/**
	 * Preference key for a counter in the "VersionUpdate State" file: ClearVersionUpdate
	 * decrements it on each onStop, and GetCrashExtMessage adds the QtsVFS log while it is above
	 * zero.
	 */
	String m_FORCE_CLEARPATCH_KEY = "FORCE_CLEARPATCH_KEY";
	/**
	 * Returns the showCheatWindow flag from the launch-data JSON. A missing key gives false
	 * through optBoolean, and malformed JSON is logged and also gives false; for example
	 * {"showCheatWindow":true} gives true.
	 */
	private boolean getShowCheatWindowFromJson(String umi_launch_data) {
		try {
			// 创建 JSONObject 实例
			JSONObject jsonObject = new JSONObject(umi_launch_data);

			// 提取 showCheatWindow 的值
			boolean showCheatWindow = jsonObject.optBoolean("showCheatWindow", false);

			// 返回提取的值
			return showCheatWindow;

		} catch (JSONException e) {
			// 在此处理 JSON 解析错误
			LogWriter.writeLog("Failed to parse JSON: " + e.getMessage());
			return false; // 默认返回 false
		}
	}

	/**
	 * Stays null until OnLauncherTaskComplete opens "VersionUpdateState". Until then
	 * GetPreferencesInt returns 0 and SetPreferencesInt does nothing.
	 */
	SharedPreferences m_SharedPreferences = null;

	/**
	 * Starts AppsFlyer with the key from the APPSFLYER_APP_KEY_ANDROID property of the
	 * INTLConfig.ini asset, keeping the placeholder key if the asset cannot be read. It reads
	 * m_CurrentActivity, so onCreate must assign that field first.
	 */
	public void InitAppsflyer() {
		String m_AfID = "YOUR_APPSFLYER_DEV_KEY";
		AssetManager assetManager = m_CurrentActivity.getApplicationContext().getAssets();
		Properties properties = new Properties();

		try {
			InputStream inputStream = assetManager.open("INTLConfig.ini");
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

			properties.load(br);

			m_AfID = properties.getProperty("APPSFLYER_APP_KEY_ANDROID");
			br.close();
			inputStream.close();
		} catch (Exception e) {
			LogWriter.writeLog("HOK init  AppsFlyerLib Exception : " + e.getMessage());
		}

		try {
			LogWriter.writeLog("HOK first init  AppsFlyerLib");
			{
				AppsFlyerLib appsflyerManager = AppsFlyerLib.getInstance();
				appsflyerManager.init(m_AfID, null, this);
				// initChannelWithMetaData runs before this method, so an install channel read from
				// the APK is already in place and is reported as the out-of-store source.
				if (!SGameUtility.g_ApolloInstallChannelID.isEmpty()) {
					LogWriter.writeLog("HOK AppsFlyer setOutOfStore g_ApolloInstallChannelID");
					appsflyerManager.setOutOfStore(SGameUtility.g_ApolloInstallChannelID);
				}
				LogWriter.writeLog("HOK AppsFlyer start");
				appsflyerManager.start(this);
			}

		} catch (Exception e) {
			LogWriter.writeLog("HOK init AppsFlyerLib Exception : " + e.getMessage());
		}
	}

	/**
	 * Resumes the player and gives it window focus once Unity's main thread is ready; it does
	 * nothing if no player has been created yet.
	 */
	@Override
	public void UnityMainThreadPrepared()
	{
		if (mUnityPlayer != null) {
			mUnityPlayer.resume();
			mUnityPlayer.windowFocusChanged(true);
		}
	}

	public boolean IsJavaVideoPlayEnd() {
		return m_bJavaVideoPlayeEnd;
	}

	/**
	 * One-shot guard so VideoPlayEndCallBack schedules its UI work at most once per activity
	 * instance.
	 */
	boolean m_bVideoEndCallBack = false;

	private final String m_notchstr = "";

	public String GetNotChstr(){
		return m_notchstr;
	}

	/**
	 * Signals the end of the native intro video. It returns early when there is no player, when
	 * video is disabled, or after the first call. The resume and the onJavaVideoPlayEnd message
	 * happen on the UI thread.
	 */
	public void VideoPlayEndCallBack() {
		LogWriter.writeLog("sgame  in VideoPlayEndCallBack,m_bNotUseVideo=" + m_bNotUseVideo + ",m_bVideoEndCallBack=" + m_bVideoEndCallBack);
		if (mUnityPlayer==null ) {
			return ;
		}

		if (m_bNotUseVideo) {
			return;
		}

		if (m_bVideoEndCallBack) {
			return;
		}
		
		m_bVideoEndCallBack = true;
		
		runOnUiThread(new Runnable() {
			public void run() {
				LogWriter.writeLog("sgame  in VideoPlayEndCallBack runthread " + m_bJavaVideoPlayeEnd);
				// SgameStart also sets m_bJavaVideoPlayeEnd when a player exists, so once
				// SgameStart has run with a player this block is skipped and Unity gets no
				// onJavaVideoPlayEnd from here.
				if (!m_bJavaVideoPlayeEnd) {
					{
						mUnityPlayer.resume();
						mUnityPlayer.windowFocusChanged(true);
						m_bJavaVideoPlayeEnd = true;
						LogWriter.writeLog("sgame  in VideoPlayEndCallBack  sendmessage to unity c# ");
						UnityPlayer.UnitySendMessage("BootObj/WebViewSys",
								"onJavaVideoPlayEnd", "");
					}
				}
			}
		});
	}

	/**
	 * Guards the one-time resume block in SgameStart.
	 */
	private boolean m_bAddDefaultSpalsh = false;
	/**
	 * True once the video phase is treated as finished; IsJavaVideoPlayEnd exposes it.
	 */
	public boolean m_bJavaVideoPlayeEnd = false;
	/**
	 * Once SetCloseCheatInput sets this, dispatchTouchEvent stops feeding touches to TestEvent.
	 */
	boolean m_bCloseCheatInput = false;
	/**
	 * OnLauncherTaskComplete sets this before calling SgameStart, so on that path SgameStart does
	 * not resume the player itself.
	 */
	boolean m_isLicenseDialog = false;
	/**
	 * Becomes true in OnLauncherTaskComplete right after loadLibrary returns; onNewIntent checks
	 * it before forwarding deep links.
	 */
	boolean m_bLoadlibryOK = false;

	/**
	 * Decides whether native video is used and marks the video phase finished once a player
	 * exists, then runs init_2. Video is off below API 23 or when m_ISLivingVersion is 1.
	 */
	public void SgameStart() {
		LogWriter.writeLog("SgameStart.");

		currentApiVersion = android.os.Build.VERSION.SDK_INT;

		if (currentApiVersion < 23) {
			LogWriter.writeLog("not use video");
			m_bNotUseVideo = true;
		}

		if (m_ISLivingVersion == 1) {
			m_bNotUseVideo = true;
		}



		if (mUnityPlayer!=null && !m_bAddDefaultSpalsh) {
			m_bAddDefaultSpalsh = true;
			m_bJavaVideoPlayeEnd = true;

			// Resumes and focuses the player only when the license flag is clear; otherwise
			// resuming is left to UnityMainThreadPrepared or ClientCloseVideo.
			if (!m_isLicenseDialog)
			{
				mUnityPlayer.resume();
				mUnityPlayer.windowFocusChanged(true);
			}
			LogWriter.writeLog("not use video and add splash after resume focuschange");
		}
		// init_2 keeps its own m_bInit guard, so calling SgameStart again does not repeat the
		// window and audio setup.
		init_2();

		LogWriter.writeLog("SgameStart end");
	}

	/**
	 * One-time window setup, guarded by m_bInit. It sets immersive fullscreen, keeps it in place,
	 * allows drawing into the display cutout on API 28+, reads the IsNoBundle metadata and
	 * requests audio focus.
	 */
	@SuppressLint("NewApi")
	private void init_2() {
		if (m_bInit) {
			LogWriter.writeLog("sgame already init ");
			return ;
		} 
		else {
			m_bInit = true;
			LogWriter.writeLog("sgame other init");
		}

		ApplicationInfo ai = null;
		try {
			PackageManager pm = this.getPackageManager();
			ai = pm.getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			LogWriter.writeLog("sgame other init exception : "
					+ e.getMessage());
		}

		currentApiVersion = android.os.Build.VERSION.SDK_INT;

		// Hides the status and navigation bars and lays content out beneath them. The sticky
		// immersive flag lets the bars reappear briefly on a swipe without leaving immersive mode.
		final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		getWindow().getDecorView().setSystemUiVisibility(flags);

		// Re-apply immersive mode whenever the system bars become visible again
		final View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// When the fullscreen bit is cleared, meaning the bars came back, the same
						// flag set is applied again.
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							decorView.setSystemUiVisibility(flags);
						}
					}
				});

		// Short-edges cutout mode lets the game draw into notch areas on API 28 and above.
		if (currentApiVersion >= Build.VERSION_CODES.P) {
			final WindowManager.LayoutParams attributes = getWindow().getAttributes();
			LayoutParamsUtils.setLayoutInDisplayCutoutMode(attributes,
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
			getWindow().setAttributes(attributes);
		}
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

		{ // QRCodeInitialize
			QRCodeAPI.getInstance().Initialize(ZalvetraEx.this);
		}

		try {
			{
				SGameUtility.g_UseNoBundleAPk = false;
				int IsNoBundle = 0;
				// Bundle.getInt returns 0 for a missing key, so only an explicit IsNoBundle of 1
				// turns on g_UseNoBundleAPk.
				if (ai != null && ai.metaData != null && ai != null) {
					IsNoBundle = ai.metaData.getInt("IsNoBundle");
					if (IsNoBundle == 1) {
						SGameUtility.g_UseNoBundleAPk = true;
					}
					LogWriter.writeLog("IsNoBundle : " + IsNoBundle);
				}
			}
			AudioManager mAudioManager = (AudioManager)  getSystemService(AUDIO_SERVICE);
			// Registers this activity as the focus listener, so onAudioFocusChange receives later
			// focus changes; onDestroy gives the focus up again.
			mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		} catch (Exception e) {
			LogWriter.writeLog("init exception : " + e.getMessage());
		}
	}

	/**
	 * True when native intro video is skipped; set in SgameStart and read through
	 * IsNotPlayNativeVideo and VideoPlayEndCallBack.
	 */
	boolean m_bNotUseVideo = false;

	public boolean IsNotPlayNativeVideo(){
		return m_bNotUseVideo;
	}

	/**
	 * Clears the UnityShaderCache folder under the external cache dir whenever the app version
	 * name differs from the one stored under RmsAppVersion, then stores the new version. It does
	 * nothing if there is no external cache dir or the folder does not exist.
	 */
	private void CheckUnityShaderCache(SharedPreferences preferences) {
		Context context = this.getApplicationContext();

		File outFile = context.getExternalCacheDir();
		if (outFile != null) {
			String patchCacheRoot = outFile.getPath();
			LogWriter.writeLog("======================Delete Unity Shader Cache begin======================");

			String shaderCacheRoot = patchCacheRoot + "/UnityShaderCache";
			File shaderCacheDirectory = new File(shaderCacheRoot);
			if (shaderCacheDirectory.exists()) {
				String newAppVersion = GetAppVersion();
				// The "Empty" default means the first run that finds an existing cache folder
				// always clears it.
				String oldAppVersion = preferences.getString("RmsAppVersion", "Empty");
				if (!newAppVersion.equals(oldAppVersion)) {
					LogWriter.writeLog("======================Need Delete Unity Shader Cache, AppVersion = " + newAppVersion + ", RmsAppVersion = " + oldAppVersion + "======================");
					LogWriter.writeLog("======================Delete Unity Shader Cache Start======================");
					// listFiles returns null on an I/O error; in that case nothing is deleted, but
					// the new version is still recorded below.
					File[] chacheFiles = shaderCacheDirectory.listFiles();
					if (chacheFiles != null) {
						for (File file : chacheFiles) {
							file.delete();
						}

						LogWriter.writeLog("======================Delete Unity Shader Cache End, " + chacheFiles.length + " files has beed deleted======================");
					}
					// commit writes synchronously. That is acceptable here because the method runs
					// on the background thread of DeleteShaderCacheTask.
					SharedPreferences.Editor cacheEditor = preferences.edit();
					cacheEditor.putString("RmsAppVersion", newAppVersion);
					cacheEditor.commit();
				}
			}
			LogWriter.writeLog("======================Delete Unity Shader Cache END======================");
		}
	}

	private String GetAppVersion() {
		PackageManager manager = getPackageManager();
		String versionName = "0.0.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Stores the inverse of bswitch under permissions_clicked in the activity's private
	 * preferences, on the UI thread. For example, ShowLicenseDialog(false) stores true, and
	 * HasShowLicenseDialog then returns true.
	 */
	public void ShowLicenseDialog(final boolean bswitch) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogWriter.writeLog("ShowLicenseDialog:"+!bswitch);
				m_CurrentActivity.getPreferences(MODE_PRIVATE).edit().putBoolean("permissions_clicked", !bswitch).commit();
			}
		});
	}

	/**
	 * Reads the flag written by ShowLicenseDialog, with false when it has never been written.
	 */
	public boolean HasShowLicenseDialog() {
		boolean bclicked = this.getPreferences(MODE_PRIVATE).getBoolean("permissions_clicked", false);
		return bclicked == true;
	}

	/**
	 * Runs the shader-cache check off the UI thread against the preference file named after the
	 * package. It acts on the static m_CurrentActivity and does nothing if that is null.
	 */
	public static class DeleteShaderCacheTask extends AsyncTask<String, Integer, Integer> {

		@Override
		public Integer doInBackground(String... params) {
			if (m_CurrentActivity != null) {
				SharedPreferences preferences = m_CurrentActivity.getSharedPreferences(m_CurrentActivity.getPackageName(), MODE_PRIVATE);
				runShaderCacheCheck(m_CurrentActivity, preferences);
			}
			return 0;
		}

	}

	/**
	 * Gives up the audio focus requested in init_2, then releases screen capture and the MSDK
	 * activity reference.
	 */
	@Override
	public void onDestroy() {
		LogWriter.writeLog("sgame onDestroy");
		super.onDestroy();

		{
			AudioManager mAudioManager = (AudioManager)  getSystemService(AUDIO_SERVICE);
			mAudioManager.abandonAudioFocus(this);
		}
		ScreenCaptureManager.getInstance().onDestroy();
		MSDKPlatform.releaseActivity();
	}

	/**
	 * Sends the key to Unity when input is enabled and a player exists; otherwise it returns true,
	 * which consumes the event so the system does not handle it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (SGameUtility.g_EnableInput && mUnityPlayer!=null )
		return mUnityPlayer.injectEvent(event);

		return true;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(SGameUtility.g_EnableInput && mUnityPlayer!=null)
		return mUnityPlayer.injectEvent(event);

		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		if(SGameUtility.g_EnableInput && mUnityPlayer!=null)
		return mUnityPlayer.injectEvent(event);


		return true;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (SGameUtility.g_EnableInput && mUnityPlayer!=null)
		return mUnityPlayer.injectEvent(event);
		else
			return true;
	}

	/**
	 * Feeds every touch to the tap-sequence detector, then gates normal dispatch on g_EnableInput.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This call comes before the input gate, so taps count toward the sequence even while game
		// input is disabled.
		if (!m_bCloseCheatInput) {
			TestEvent(ev);
		}

		// Returning true without dispatching drops the touch entirely while input is disabled.
		if (SGameUtility.g_EnableInput)
		return super.dispatchTouchEvent(ev);
		else
		return true;
	}

		@Override
		public boolean onGenericMotionEvent(MotionEvent event)
		{
			if (SGameUtility.g_EnableInput && mUnityPlayer!=null)
			return mUnityPlayer.injectEvent(event);

			return true;
		}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if (SGameUtility.g_EnableInput)
		return super.dispatchGenericMotionEvent(ev);
		else
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if (SGameUtility.g_EnableInput)
		return super.dispatchKeyEvent(event);
		else
		return true;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event){
		if (SGameUtility.g_EnableInput)
		return super.dispatchPopulateAccessibilityEvent(event);
		else
		return true;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev){
		if (SGameUtility.g_EnableInput)
		return super.dispatchTrackballEvent(ev);
		else
		return true;
	}

	/**
	 * Passes the link to the INTL deep-link handler and sends the raw string to Unity's
	 * UniversalLinkCallBack.
	 */
	private void onHandleDeepLink(String data) {
		LogWriter.writeLog("onHandleDeepLink data : " + data);
		INTLDeepLink.receive(data);
		UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "UniversalLinkCallBack", data);
	}

	/**
	 * After the base class handles the intent, this records the URI as the last scheme and reads
	 * the hok_umi_launch_data query parameter as JSON to set g_ShowCheatWindow. Errors are logged
	 * and ignored.
	 */
	@Override
	public void handleIntent(Intent intent) {
		super.handleIntent(intent);
		try {
			Uri data = intent.getData();
			if (data != null) {
				updateUtilityLastScheme(data);
				LogWriter.writeLog("ZalvetraEX handleIntent data is : " + data);
				// getQueryParameter returns null when the parameter is absent; in that case
				// g_ShowCheatWindow is left unchanged.
				String launchData = data.getQueryParameter("hok_umi_launch_data");
				if (launchData != null) {
					SGameUtility.g_ShowCheatWindow = getShowCheatWindowFromJson(launchData);
					LogWriter.writeLog("ZalvetraEX handleIntent showCheatWindow value: " + SGameUtility.g_ShowCheatWindow);
				}
			}
		} catch (Exception e) {
			LogWriter.writeLog("BaseActivity handleIntent exception is : " + e.getMessage());
		}
	}

	/**
	 * Records the activity creation time in milliseconds since the epoch, or 0 if getting it
	 * throws.
	 */
	private void updateUtilityCreateTime() {
		try {
			long createTime = new Date().getTime();
			LogWriter.writeLog("updateUtilityCreateTime: " + createTime);
			SGameUtility.s_activityCreateTimestampMSUTC0 = createTime;
		} catch (Exception e) {
			SGameUtility.s_activityCreateTimestampMSUTC0 = 0L;
		}
	}

	/**
	 * Stores the full URI string, not just its scheme part; a null URI stores an empty string.
	 */
	private void updateUtilityLastScheme(Uri uri) {
		if (uri == null) {
			LogWriter.writeLog("updateUtilityLastScheme: NULL");
			SGameUtility.m_lastScheme = "";
		} else {
			String scheme = uri.toString();
			LogWriter.writeLog("updateUtilityLastScheme: " + scheme);
			SGameUtility.m_lastScheme = scheme;
		}
	}

	/**
	 * Asks the media scanner to index a saved image by broadcasting a scan intent for the file
	 * URI.
	 */
	public void RefeshPhoto(String path) // 刷新相册图片接口
	{
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(path));
		intent.setData(uri);
		getApplicationContext().sendBroadcast(intent);
		LogWriter.writeLog(" RefeshPhoto java" + path);
	}

	/**
	 * Scans the file through MediaScannerConnection; with a null MIME type the scanner infers the
	 * type from the file extension.
	 */
	public void RefreshVideo(String path) // 刷新相册图片接口
	{
		MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
		LogWriter.writeLog(" RefreshVideo java" + path);
	}

	/**
	 * Requests a new layout pass for the window.
	 */
	public void RefreshUI() {
		getWindow().getDecorView().requestLayout();
		LogWriter.writeLog(" RefreshUI java");
	}

	/**
	 * Forwards only the four loss/gain codes listed below to Unity, as decimal strings; other
	 * focus codes are ignored.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		String strFocus = Integer.toString(focusChange);
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				SendAudioMsg(strFocus);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				SendAudioMsg(strFocus);
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				SendAudioMsg(strFocus);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				SendAudioMsg(strFocus);
				break;
			default:
		}

	}

	/**
	 * Sends the focus change code to Unity's OnSendAudioMsg handler.
	 */
	public void SendAudioMsg(String msg) {
		UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "OnSendAudioMsg",
				msg);
	}

	/**
	 * Runs the main startup sequence on the UI thread after the base launcher task finishes. The
	 * order matters: native libraries are loaded before the UnityPlayer is created, and the
	 * preferences and screen regions are set up before SgameStart.
	 */
	@Override
	public void OnLauncherTaskComplete()
	{
		super.OnLauncherTaskComplete();
		LogWriter.writeLog("ZalvetraEX OnLauncherTaskComplete run");
		runOnUiThread(() -> {
			LogWriter.writeLog("ZalvetraEX OnLauncherTaskComplete init INTL first");
			InitIntl();

			// Must come before m_bLoadlibryOK is set and before new UnityPlayer, which depends on
			// these libraries being loaded.
			loadLibrary();

			try {
				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null && ai != null) {
					m_ISLivingVersion = ai.metaData.getInt("ISLivingVersion");
					LogWriter.writeLog("ISLivingVersion : "+ m_ISLivingVersion);
				}
			} catch (Exception e) {
				LogWriter.writeLog("OnLauncherTaskComplete: Exception " + e.getMessage());
			}

			// From here on onNewIntent forwards deep links.
			m_bLoadlibryOK = true;

			// Set before SgameStart, so that call does not resume the player.
			m_isLicenseDialog = true;

			// Shader-cache cleanup runs in the background while startup continues.
			new DeleteShaderCacheTask().execute();

			LogWriter.writeLog("ApolloTest onCreate");
			// Must be set before the GetPreferencesInt call below; before this point that call
			// would return 0.
			m_SharedPreferences = m_CurrentActivity.getSharedPreferences("VersionUpdateState", MODE_PRIVATE);

			LogWriter.writeLog("sgame GetPreferencesInt : "  + GetPreferencesInt(m_FORCE_CLEARPATCH_KEY));

			LogWriter.writeLog("sgame other initbegin");

			// Computes the screen size and tap-region sizes used by TestEvent.
			UpdateWithHeight();

			LogWriter.writeLog("sgame other initEnD");

			ViewGroup parent = (ViewGroup) getWindow().getDecorView()
					.getRootView();

			// The extra native library path has to be set before the UnityPlayer constructor runs.
			initUnityCustomLibPath();
			LogWriter.writeLog("New UnityPlayer.");
			mUnityPlayer = new UnityPlayer(mContext);
			// Index 0 places the player beneath any views already attached to the root.
			parent.addView(mUnityPlayer, 0);

			if (mUnityPlayer != null) {
				m_bInitUnity = true;
				mUnityPlayer.requestFocus();
				// Input stays blocked after the player is created; every dispatch override
				// consumes events until g_EnableInput is set true again.
				SGameUtility.g_EnableInput = false;
			}

			// Runs here after m_ISLivingVersion has been read, so the living-version check in
			// SgameStart sees the metadata value.
			SgameStart();
			MSDKPlatform.setActivityCur(m_CurrentActivity);
			MSDKPlatform.initialize( m_CurrentActivity);
		});
	}

    private void initUnityCustomLibPath() {
		UnityPlayer.mNativeLibExtraPath = SGameUtility.GetCustomLibPath();
	}

	boolean m_bInit;
    /**
     * Starts true; StartUnity clears it and UnityReady sets it back.
     */
    static boolean m_bUnityIsReady = true;
    /**
     * Static reference to the most recently created instance, assigned first thing in onCreate.
     * Static helpers and the background task reach the activity through it.
     */
    static ZalvetraEx m_CurrentActivity;

    /**
     * Marks Unity as not ready before delegating; exceptions from the base start are printed and
     * swallowed.
     */
    @Override
    public void StartUnity() {
        LogWriter.writeLog("sgame StartUnity");
        try {
            m_bUnityIsReady = false;
            super.StartUnity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void UnityReady(){
        LogWriter.writeLog("sgame  in UnityReady and try close video");
        m_bUnityIsReady = true;
    }

    /**
     * Shows the Unity player, gives it window focus on the UI thread and starts the cloud
     * auto-login using mContext.
     */
    public void ClientCloseVideo(){
        LogWriter.writeLog("ClientCloseVideo ");

		{
			UMIShowUnityPlayer();
			setUnityWindowFocusChanged();
			CloudHelper.getInstance().autoLogin(mContext);
		}

    }

	private void setUnityWindowFocusChanged() {
		LogWriter.writeLog("ZalvetraEX showUnityPlayer state ready.");
		runOnUiThread(() -> {
			if (mUnityPlayer != null) {
				mUnityPlayer.windowFocusChanged(true);
			}
		});
	}

	/**
	 * Permanently stops touch input from reaching TestEvent for this activity instance.
	 */
	public void SetCloseCheatInput(){
		m_bCloseCheatInput = true;
	}

	/**
	 * Finds permissions declared in the manifest that have dangerous protection and are not yet
	 * granted, and requests them together with code 100. Permissions the system cannot resolve are
	 * skipped.
	 */
	@TargetApi(23)
	public void TestSelfPermission(Activity activity)
	{
		// Query the dangerous permissions from the manifest that are not granted yet
		final PackageManager pkgmgr = activity.getPackageManager();
		try {
			final PackageInfo packinfo = pkgmgr.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			// Treating a manifest with no permission entries as an empty array lets the loop run
			// without a null check.
			if (packinfo.requestedPermissions == null)
				packinfo.requestedPermissions = new String[0];
			final List<String> list = new LinkedList<String>();
			for (final String perm : packinfo.requestedPermissions) {
				try {
					final PermissionInfo perminfo = pkgmgr.getPermissionInfo(perm, PackageManager.GET_META_DATA);

					if ((perminfo.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) == 0)
						continue;

					if (activity.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED)
						continue;

					LogWriter.writeLog("Permission " + perm + " ADDED");
					list.add(perm);
				} catch (PackageManager.NameNotFoundException e) {
					LogWriter.writeLog("Failed to get permission info for " + perm + ", manifest likely missing custom permission declaration");
					LogWriter.writeLog("Permission " + perm + " ignored");
				}
			}
			if (list.isEmpty())
				return;

			String[] perms = list.toArray(new String[list.size()]);
			// Code 100 routes the outcome to the grant/deny logging in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(activity, perms, 100);
		} catch (Exception e) {
			LogWriter.writeLog("Unable to query for permission: " + e.getMessage());
		}

	}

	/**
	 * Creates the capture virtual display only when the user has already granted screen
	 * projection.
	 */
	public void OnFightStart() {
		LogWriter.writeLog("OnFightStart Func Enter");
		if (ScreenCaptureManager.getInstance().IsProjectionManagerAvailable()) {
			ScreenCaptureManager.getInstance().initVirtualDisplay();
		}
	}

	public void OnGameEnd(){
		LogWriter.writeLog("OnGameEnd Func Enter");
		if (ScreenCaptureManager.getInstance().IsProjectionManagerAvailable()) {
			ScreenCaptureManager.getInstance().ReleaseVirtualDisplay();
		}
	}


	/**
	 * Writes synchronously with commit, and does nothing while m_SharedPreferences is still null.
	 */
	public void SetPreferencesInt(String key,int value){
		if (m_SharedPreferences!=null) {
			LogWriter.writeLog("versionupdate :SetPreferencesInt:" +key + " ||" + value);
			m_SharedPreferences.edit().putInt(key, value).commit();
		}
	}

	/**
	 * Decrements the force-clear counter by one and stops at zero. For example, a stored 3 reaches
	 * 0 after three calls.
	 */
	public void ClearVersionUpdate() {
		int clear = GetPreferencesInt(m_FORCE_CLEARPATCH_KEY);
		LogWriter.writeLog("versionupdate :sgame GetPreferencesInt:"  + clear);
		if(clear>0) {
			SetPreferencesInt(m_FORCE_CLEARPATCH_KEY, clear-1);
		}
	}

	public int GetPreferencesInt(String key) {
		if (m_SharedPreferences != null) {
			return m_SharedPreferences.getInt(key, 0);
		}
		return 0;
	}

	/**
	 * Each stop consumes one unit of the force-clear counter before the base class stops.
	 */
	@Override
	public void onStop() {
		LogWriter.writeLog("versionupdate : sgame onStop");

		ClearVersionUpdate();
		LogWriter.writeLog("versionupdate : sgame onStop END");
		super.onStop();
	}

	/**
	 * Static entry point that lets DeleteShaderCacheTask run the private cache check on a given
	 * activity.
	 */
	public static void runShaderCacheCheck(ZalvetraEx acti, SharedPreferences preferences) {
		acti.CheckUnityShaderCache(preferences);
	}

	/**
	 * Returns the file name of the stack frame at index 4 joined directly to its line value with
	 * no separator, for example "Foo.java123".
	 */
	private static String getTag()
	{
		StackTraceElement stack = Thread.currentThread().getStackTrace()[4];
		String filename = stack.getFileName();
		int pos = stack.getLineNumber();
		return filename + pos;
	}

	/**
	 * Restores immersive flags each time the window regains focus. currentApiVersion stays 0 until
	 * SgameStart or init_2 sets it, and until then nothing is re-applied.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		LogWriter.writeLog("sgame onWindowFocusChanged " + hasFocus);
		if (currentApiVersion >= 19 && hasFocus) {
			final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

    /**
     * Sets the static activity, the context and the creation time, then reads channel metadata and
     * starts AppsFlyer, all before super.onCreate. The base class may therefore rely on these
     * values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		m_CurrentActivity = this;
		mContext = this;
		updateUtilityCreateTime();
        WebViewResID.init(this);
		SystemUtil.getInstance().init(this);
		// Must run before InitAppsflyer, which reads the install channel this sets.
		initChannelWithMetaData();
		CloudHelper.getInstance().openStoreApp(this);
		BQConfig bqc = BQConfig.getInstance();
		bg_updater_manager.register_worker(this.getApplicationContext(),bqc.BqHost, bqc.BqPort, "com.welvatix.sgameGlobal.SGameGlobalActivity.InitCrashSight");

		// Input is enabled from creation and disabled again in OnLauncherTaskComplete once the
		// player exists.
		SGameUtility.g_EnableInput = true;
		InitAppsflyer();
		super.onCreate(savedInstanceState);
		Log.e("TAG", "ZalvetraEX  onCreate end");
    }

	/**
	 * Reads the store channel and the HOK_Garena flag from application metadata, records the
	 * package name, then tries to read the install channel from the APK. All of this is skipped if
	 * the metadata is unavailable.
	 */
	private void initChannelWithMetaData() {
		ApplicationInfo ai = null;
		try {
			PackageManager pm = this.getPackageManager();
			ai = pm.getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ai != null && ai.metaData != null && ai != null) {
			m_HOK_Garena = ai.metaData.getInt("HOK_Garena", 0);
			LogWriter.writeLog("HOK_Garena:" + m_HOK_Garena);
			SGameUtility.g_ChannelID = ai.metaData.getInt("INTL_STORE_CHANNEL");
			SGameUtility.g_PackageName = getPackageName();
			LogWriter.writeLog("initChannelWithMetaData curChannelID : " + SGameUtility.g_ChannelID + "," + SGameUtility.g_PackageName);
			InitApolloInstallChannelID();
		}
	}

	/**
	 * Overwrites g_ApolloInstallChannelID only when a channel string is read from the APK; on null
	 * or an exception the previous value stays.
	 */
	public void InitApolloInstallChannelID() {
		try{
			if (m_CurrentActivity != null) {
				String channelID = ApkChannelUtil.readChannel(SGameUtility.GetApkAbsPath());
				if (channelID!= null) {
						SGameUtility.g_ApolloInstallChannelID = channelID;
						LogWriter.writeLog("readChannel:" + channelID);
					}
				}
			} catch (Exception e) {
				LogWriter.writeLog("readChannel error:" + e);
			}
	}

	public void initX5webViewCache() {
		LogWriter.writeLog("initX5webViewCache ");
	}

	/**
	 * Passes every result to the QR, screen-record, INTL and MSDK handlers. It also handles
	 * request 2001, the screen-capture consent, itself.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	@SuppressLint("LongLogTag")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogWriter.writeLog("SGameActivity resultCode" + Integer.toString(resultCode));
		// 调用 QRCodeAPI 的 onActivityResult
		super.onActivityResult(requestCode, resultCode, data);
		QRCodeAPI.getInstance().onActivityResult(requestCode,resultCode,data);
		ScreenRecordAssistant.onActivityResult(requestCode, resultCode, data);
		INTLSDK.onActivityResult(requestCode, resultCode, data);
		//resultCode RESULT_OK：同意截屏，其他：不同意截屏
		if (resultCode == RESULT_OK && requestCode == 2001){
			LogWriter.writeLog("Player accept screen shot!!");
			UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "onJavaAcceptScreenShot", "");
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Intent intent = new Intent(this, CaptureScreenService.class);
				intent.putExtra("code", resultCode);
				intent.putExtra("data", data);
				startForegroundService(intent);
			}else {
				ScreenCaptureManager.getInstance().CacheProjectionManager(resultCode,data);
			}
		}
		else if(resultCode != RESULT_OK && requestCode == 2001){
			LogWriter.writeLog("Player reject screen shot!!");
			UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "onJavaRejectScreenShot", "");
		}

		MSDKPlatform.onActivityResult( requestCode, resultCode, data);
	}

	public void loadLibrary() {
		LogWriter.writeLog("start load library");

		LogWriter.writeLog("Memory 1  ");

		System.loadLibrary("gcloudcore");
		LogWriter.writeLog("Memory 2  ");

		System.loadLibrary("nettool");
		LogWriter.writeLog("Memory 3 ");

		System.loadLibrary("apollo");
		LogWriter.writeLog("Memory 4 ");

		System.loadLibrary("ApasAdapter");
		System.loadLibrary("PixFFmpeg");

		LogWriter.writeLog("Memory 5 ");

		System.loadLibrary("CrashAdapter");
		LogWriter.writeLog("Memory 6 ");

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) LogWriter.writeLog("Memory 7 ");

		System.loadLibrary("RoosterNN");
		LogWriter.writeLog("Memory 9 ");

		System.loadLibrary("PxExtFFi");
		LogWriter.writeLog("Memory 11 ");

		System.loadLibrary("PxExtJava");
		LogWriter.writeLog("Memory 12 ");

		System.loadLibrary("pelronixCurl");
		LogWriter.writeLog("Memory 13 ");

		System.loadLibrary("PelroNix_Unity");
		LogWriter.writeLog("Memory 14 ");

		System.loadLibrary("CrashSight");
		LogWriter.writeLog("Memory 15 ");
		System.loadLibrary("pandora");
		LogWriter.writeLog("Memory 16 ");
		System.loadLibrary("PixVideo");
		LogWriter.writeLog("Memory 8 ");
		LogWriter.writeLog("load library complete");
		System.loadLibrary("saf");
		System.loadLibrary("GCloudVoice");
		System.loadLibrary("QtskDB");
		System.loadLibrary("QtsVFS");

	}

	public void FirstNativeRender() {
	}

	public static native String SGameGameCoreCrashLog();

	public void RegisterXGPush(String account) {
	}

	public void RemoveNotifaction(String idx) {
	}

	public void RemoveAllNotifaction() {
	}

	public void AddXGLocalMsg(String msg, String action, String gap, String icon_res, String icon_txt, String small_icon) {
	}

	/**
	 * Builds the extra crash-report text. It contains the first regInfos entry, matched
	 * case-insensitively, the global log buffer, the native crash log, the QtsVFS log while the
	 * force-clear counter is positive, and the QtsVFS dump.
	 */
	public String GetCrashExtMessage()
	{
		LinkedHashMap<String, String> ExtraData = new LinkedHashMap<String, String>();
		ExtraData = SGameUtility.getExtraDatas(this.getApplicationContext());
		StringBuffer data = new StringBuffer();
		if (null != ExtraData) {
			Iterator<Map.Entry<String, String>> iterator = ExtraData.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				// Only the first matching entry is appended; break stops the scan.
				if (entry.getKey().toString().equalsIgnoreCase("regInfos")) {
					data.append(entry.getKey());
					data.append("=");
					data.append(entry.getValue());
					break;
				}
			}
		}
		data.append(SGameUtility.g_logBuffer);

		try {
			String gamecoreStr = SGameGameCoreCrashLog();
			data.append(gamecoreStr);
			LogWriter.writeLog("gamecoreStr "+gamecoreStr );

			int clear = GetPreferencesInt(m_FORCE_CLEARPATCH_KEY);
			LogWriter.writeLog(" report versionupdate :sgame GetPreferencesInt:"  + clear);
			// The QtsVFS log is included only while the force-clear counter stays above zero.
			if (clear >0) {
				String strQtsLog = GetQtVfsLog();
				LogWriter.writeLog("qtslog " + strQtsLog);
				data.append("\nqtslog:\n");
				data.append(strQtsLog);
			}
			{
				String dumLog= GetQtVfsDump();
				LogWriter.writeLog("dumpLog " + dumLog);
				data.append("\ndumpLog:\n");
				data.append(dumLog);
				data.append("\ndumpLog end");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	/**
	 * Initializes the INTL SDK, sets the store channel through IT, and forwards the launch
	 * intent's URI as a deep link.
	 */
	public void InitIntl() {
		{
			INTLSDK.initialize(m_CurrentActivity);
			// Uses the install channel when it parses as an integer, and the store channel from
			// metadata otherwise.
			int curChannelID  = GetCurChannelID();
			{
				IT invoke = new IT();
				invoke.setStoreChannel(curChannelID);
			}


			Intent intent = getIntent();
			String appLinkAction = intent.getAction();
			Uri appLinkData = intent.getData();
			LogWriter.writeLog("deeplink  appLinkAction = " + appLinkAction + ", appLinkData = " + appLinkData + ", curChannelID:"+curChannelID);

			if (appLinkData != null) {
				onHandleDeepLink(appLinkData.toString());
			}
		}
	}

	/**
	 * When the activity's intent carries the share SDK's error-code extra, the whole intent is
	 * passed to the friend module's handleShareResponse through reflection.
	 */
	private void initTikTok() {
		// Handle the share response returned by TikTok
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("_aweme_open_sdk_params_error_code")) {
			INTLTools.invokeMethod("com.fenvitix.friend.TikTokFriend", "handleShareResponse", intent);
		}
	}

	/**
	 * Position within m_password reached so far by the tap sequence.
	 */
	int m_CurIdx = 0;

	/**
	 * Expected region order. 0 is top-left, 1 top-right, 2 bottom-right, 3 bottom-left and 4 the
	 * center box, so six taps are needed.
	 */
	private int m_password[]={0,0,2,1,3,4};
	ArrayList<Integer> m_PassWordList = new ArrayList<Integer>();
	// Tapping screen regions in the order of m_password unlocks the cheat window
	public void TestEvent(MotionEvent event)
	{

		// Only ACTION_DOWN is examined; further pointers (ACTION_POINTER_DOWN) and moves are
		// ignored. Positions are raw screen coordinates.
		int action = MotionEventCompat.getActionMasked(event);

		switch(action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				int pointIdx = MotionEventCompat.getActionIndex(event);
				int xPos = (int) event.getRawX();
				int yPos = (int) event.getRawY();
				LogWriter.writeLog("The action is xpos=" + xPos + " ypos=" + yPos);
				LogWriter.writeLog("The action m_ScreenWidth " + m_ScreenWidth + " m_ScreenHeight=" + m_ScreenHeight);
				// Regions are tested in order and the first match wins. A tap outside every region
				// leaves progress unchanged.
				if(xPos<m_deltaX && yPos<m_deltay)
				{
					LogWriter.writeLog("print 0");
					if(m_CurIdx<m_password.length){
						if(m_password[m_CurIdx]==0){
							m_CurIdx +=1;
							if(m_CurIdx>=m_password.length){
								SGameUtility.g_ShowCheatWindow=true;
							}
						}
						else {
							// A tap in the wrong region resets progress to zero, and that tap does
							// not count as a first step. For example, tapping region 0 when 2 is
							// expected leaves the index at 0.
							m_CurIdx=0;
						}
					}
				}
				else if(xPos>=m_ScreenWidth- m_deltaX && yPos<m_deltay)
				{
					LogWriter.writeLog("print 1");
					if(m_CurIdx<m_password.length){
						if(m_password[m_CurIdx]==1){
							m_CurIdx +=1;
							if(m_CurIdx>=m_password.length){
								SGameUtility.g_ShowCheatWindow=true;
							}
						}
						else {
							m_CurIdx=0;
						}
					}
				}
				else if(xPos>=m_ScreenWidth- m_deltaX && yPos>=m_ScreenHeight-m_deltay)
				{
					LogWriter.writeLog("print 2");
					if(m_CurIdx<m_password.length){
						if(m_password[m_CurIdx]==2){
							m_CurIdx +=1;
							if(m_CurIdx>=m_password.length){
								SGameUtility.g_ShowCheatWindow=true;
							}
						}
						else {
							m_CurIdx=0;
						}
					}
				}
				else if(xPos<m_deltaX && yPos>=m_ScreenHeight-m_deltay)
				{
					LogWriter.writeLog("print 3");
					if(m_CurIdx<m_password.length){
						if(m_password[m_CurIdx]==3){
							m_CurIdx +=1;
							if(m_CurIdx>=m_password.length){
								SGameUtility.g_ShowCheatWindow=true;
							}
						}
						else {
							m_CurIdx=0;
						}
					}
				}
				else if(xPos>=0.5*m_ScreenWidth- m_deltaX && xPos<=0.5*m_ScreenWidth+m_deltaX &&yPos>=0.5*m_ScreenHeight-m_deltay && yPos<=0.5*m_ScreenHeight+m_deltay)
				{
					// The center box is reached only when no corner matched first. For example, on
					// 2400x1080 with dX=720 and dy=324, the box spans x 480–1920 and y 216–864, so
					// a tap at x 600, y 300 counts as region 0.
					LogWriter.writeLog("print 4");
					if(m_CurIdx<m_password.length){
						if(m_password[m_CurIdx]==4){
							m_CurIdx +=1;
							if(m_CurIdx>=m_password.length){
								SGameUtility.g_ShowCheatWindow=true;
							}
						}
						else {
							m_CurIdx=0;
						}
					}
				}

				// Once the index reaches the array length, the guard above stops further changes;
				// the flag stays set until other code clears it.
				if(SGameUtility.g_ShowCheatWindow){
					LogWriter.writeLog("m_bOpenCheat true");
				}

			}
		}

	}

	/**
	 * Zero until UpdateWithHeight runs in OnLauncherTaskComplete.
	 */
	private int m_ScreenWidth = 0;
	private int m_ScreenHeight = 0;
	/**
	 * Tap-region sizes in pixels. The starting values apply until UpdateWithHeight scales them to
	 * the display.
	 */
	static int m_deltaX = 400;
	static int m_deltay = 300;
	/**
	 * Uses the real display size, including system bar areas. dX is 30% of the longer side and dy
	 * 30% of the shorter side; for example, 2400x1080 gives (int)(2400*0.3F)=720 and
	 * (int)(1080*0.3F)=324.
	 */
	@SuppressLint("NewApi")
	public void UpdateWithHeight(){

		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getRealSize(point);
		m_ScreenWidth = point.x;
		m_ScreenHeight = point.y;

		int deltaScreen = point.y;
		if(point.x<point.y)
			deltaScreen = point.x;
		int deltaScreenLarge = point.y;
		if(point.x>point.y)
			deltaScreenLarge = point.x;

		m_deltaX  = (int)(deltaScreenLarge*0.3F);
		m_deltay = (int)(deltaScreen*0.3F);
		LogWriter.writeLog("screen width= "+m_ScreenWidth+ " height="+ m_ScreenHeight+ " delta="+ m_deltaX +" y="+m_deltay);
	}

	/**
	 * Passes results to the INTL, MSDK and screen-record handlers, and handles codes 8090 and 100
	 * itself.
	 */
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogWriter.writeLog("onRequestPermissionsResult code " + requestCode);
		INTLSDK.onRequestPermissionsResult(requestCode,permissions,grantResults);
		MSDKPlatform.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Sends Unity the permissions and their results as one string. For example, permissions
		// [A, B] with results [0, -1] give "A,B,;0,-1,", where 0 means granted and -1 denied.
		if (requestCode == 8090) {
			if (grantResults != null){
				StringBuilder code = new StringBuilder();
				for (String permission : permissions) {
					code.append(permission);
					code.append(",");
				}
				code.append(";");
				for (int value : grantResults) {
					code.append(value);
					code.append(",");
				}
				UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "onRequestPermissionsResult", code.toString());
			}
		}
		// Only the first result is checked; an empty array, as on a cancelled request, counts as
		// denied.
		if (requestCode == 100) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				LogWriter.writeLog("onRequestPermissionsResult PERMISSION_GRANTED");
			} else {
				LogWriter.writeLog("onRequestPermissionsResult  permission denied, boo! Disable the");
			}
		}
		ScreenRecordAssistant.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Reads the com.facebook.sdk.ApplicationId metadata string and only logs it.
	 */
	public void Test() {
		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null && ai != null) {
				String applicationId = ai.metaData.getString("com.facebook.sdk.ApplicationId");

				LogWriter.writeLog(" test com.facebook.sdk.ApplicationId str :"+ applicationId);
			}
		} catch (Exception e) {
			LogWriter.writeLog("OnLauncherTaskComplete: ApplicationId " + e.getMessage());
		}
	}
	
	/**
	 * Request code 8090 makes onRequestPermissionsResult report the outcome to Unity.
	 */
	public void RequestPermissionsArray(String... permissions){
		RequestPermissionsArrayInternal(8090, permissions);
	}

	/**
	 * Copies the varargs into a list and requests them under the given code; a null or empty array
	 * sends no request.
	 */
	public void RequestPermissionsArrayInternal(int requestcode ,String... permissions) {
		if (permissions == null) return ;

		List<String> list = new ArrayList();
		for (int i = 0; i < permissions.length; i++) {
			list.add(permissions[i]);
		}

		if (!list.isEmpty()) {
			String[] perms = list.toArray(new String[list.size()]);
			ActivityCompat.requestPermissions(this, perms, requestcode);
		}
	}

	public void requestSMS() {
	}

	/**
	 * The notification permission is only requested at runtime on API 33 and above. It uses code
	 * 100, so the outcome is only logged.
	 */
	public void RequestNotification()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			RequestPermissionsArrayInternal(100,"android.permission.POST_NOTIFICATIONS");
		}
	}

	public boolean IsGranted(String permissionName) {
		return ContextCompat.checkSelfPermission(this,permissionName) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * If projection was already granted, Unity is told at once and initialization is skipped.
	 * Otherwise ScreenCaptureManager.init begins the consent flow, whose answer arrives in
	 * onActivityResult with request 2001.
	 */
	public void PrepareScreenCapture()
	{
		LogWriter.writeLog("PrepareScreenCapture Func Enter");
		if (ScreenCaptureManager.getInstance().IsProjectionManagerAvailable()){
			LogWriter.writeLog("Player Already accepted screen shot!!");
			UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "onJavaAcceptScreenShot", "");
			return;
		}
		ScreenCaptureManager.getInstance().init(this);
	}

	/**
	 * Does nothing unless the virtual display from OnFightStart exists; the coordinates are passed
	 * on as strings unchanged.
	 */
	public void ScreenCapture(String x,String y,String w,String h,boolean bVideo){
		LogWriter.writeLog("ScreenCapture Func Enter");
		if (ScreenCaptureManager.getInstance().IsVisualDisplayAvailable()){
			ScreenCaptureManager.getInstance().StartScreenCapture(x, y, w, h, bVideo);
		}
	}

	public boolean GetIsScreenCaptureReady(){
		return ScreenCaptureManager.getInstance().IsProjectionManagerAvailable();
	}

	/**
	 * A non-numeric install channel throws NumberFormatException during parsing and is ignored, so
	 * the metadata store channel is kept. For example, "1234" gives 1234, while "abc" keeps
	 * g_ChannelID.
	 */
	public int GetCurChannelID()
	{
		int id = SGameUtility.g_ChannelID;
		try{
			String apolloid = SGameUtility.g_ApolloInstallChannelID;
			if(apolloid!=null && apolloid !="")
			{
				id = Integer.parseInt(apolloid);
			}
		}
		catch (NumberFormatException e)
		{
			// keep the store channel ID
		}
		return id;
	}

	/**
	 * Static accessor used by the CopyTextToClipboard runnable to read the pending text.
	 */
	public static String getClipboardText(ZalvetraEx zalvetraEx) {
		return zalvetraEx.m_clipBoard;
	}

	private String m_clipBoard = "";
	
	/**
	 * Reads the first clip item's text on the UI thread and always answers Unity asynchronously,
	 * sending an empty string when there is no usable text or the read fails.
	 */
	@SuppressLint("NewApi")
	public void GetTextFromClipboard(){
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String text = "";
					try {
						LogWriter.writeLog("GetTextFromClipboard");
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if(clipboard != null && clipboard.hasPrimaryClip()) {
							ClipData data = clipboard.getPrimaryClip();
							if(data != null) {
								if(data.getItemCount() > 0) {
									ClipData.Item item = data.getItemAt(0);
									if(item != null) {
										CharSequence t = item.getText();
										if(t != null) {
											text = t.toString();
										}
									}
								}
							}
						}
					} catch (Exception e) {
						LogWriter.writeLog(e.toString());
					}

					UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "GetTextFromClipboard", text);
				}
			});
			
		} catch (Exception e) {
			LogWriter.writeLog(e.toString());
		}
	}

	/**
	 * Stores the text in a field first. The runnable reads that field when it runs on the UI
	 * thread and publishes it as a plain-text clip labelled "data".
	 */
	@SuppressLint("NewApi")
	public void CopyTextToClipboard(String text) {
		m_clipBoard = text;
		try {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogWriter.writeLog("CopyTextToClipboard");
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("data", getClipboardText(ZalvetraEx.this)));
				}
			});
			
		} catch (Exception e) {
			LogWriter.writeLog(e.toString());
		}
	}

	/**
	 * Reads QtsVFS.log from the QtsVFSCache external files dir and returns "" when the file is
	 * missing or unreadable.
	 */
	public String GetQtVfsLog() {
		try{
			ArrayList<String> qtVfsLog = new ArrayList<String>();
			String qtsVFSLogPath = getExternalFilesDir("QtsVFSCache").getAbsolutePath()+"/QtsVFS.log";
			LogWriter.writeLog("GetQtVfsLog path:"+qtsVFSLogPath );
			File outFile = new File(qtsVFSLogPath);
			if (outFile.exists()) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(outFile));
					String s;
					while ((s = br.readLine()) != null) {
						qtVfsLog.add(s + "\n");
					}
					br.close();
				} catch (IOException e) {
					LogWriter.writeLog("GetQtVfsLog error:" + e.getMessage());
					return "";
				}

				int store = 200;
				int size = qtVfsLog.size();
				if (size > 2 * store) {
					StringBuilder str = new StringBuilder(size * 100);

					for (int i = 0; i < store; i++) {
						str.append(qtVfsLog.get(i));
					}
					str.append("TheEND: \n");
					for (int i = size - store; i < size; i++) {
						str.append(qtVfsLog.get(i));
					}

					return str.toString();
				}
				// Shorter files come back in list form, bracketed and comma-separated, with each
				// line still ending in a newline.
				return qtVfsLog.toString();
			}
		}
		catch (Exception e) {
			LogWriter.writeLog("GetQtVfsLog error2: " + e.getMessage());
			return "";
		}

		return "";
	}

	/**
	 * Same as GetQtVfsLog but for QtsVFS.dump, keeping 100 lines at each end once the file exceeds
	 * 200 lines.
	 */
	public String GetQtVfsDump(){

		try{
			ArrayList<String> qtVfsLog = new ArrayList<String>();
			String qtsVFSLogPath = getExternalFilesDir("QtsVFSCache").getAbsolutePath()+"/QtsVFS.dump";
			LogWriter.writeLog("GetQtVfsDump path:"+qtsVFSLogPath );
			File outFile = new File(qtsVFSLogPath);
			if (outFile.exists()) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(outFile));
					String s;
					while ((s = br.readLine()) != null) {
						qtVfsLog.add(s + "\n");
					}
					br.close();
				} catch (IOException e) {
					LogWriter.writeLog("GetQtVfsDump error :" + e.getMessage());
					return "";
				}

				int store = 100;
				int size = qtVfsLog.size();
				if (size > 2 * store) {
					StringBuilder str = new StringBuilder(size * 100);

					for (int i = 0; i < store; i++) {
						str.append(qtVfsLog.get(i));
					}
					str.append("TheEND: \n");
					for (int i = size - store; i < size; i++) {
						str.append(qtVfsLog.get(i));
					}

					return str.toString();
				}
				return qtVfsLog.toString();
			}
		}
		catch (Exception e) {
			LogWriter.writeLog("GetQtVfsDump error2: " + e.getMessage());
			return "";
		}

		return "";
	}

	/**
	 * Loads name, id and url from the kol.ini asset into SGameUtility and caches a non-empty url
	 * in the "KOL" preferences. It returns at once if no activity has been recorded.
	 */
	public void InitKOLSetting()
	{
		if (m_CurrentActivity == null) {
			return;
		}
		AssetManager assetManager = m_CurrentActivity.getApplicationContext().getAssets();
		Properties properties = new Properties();
		InputStream inputStream = null;
		BufferedReader br = null;

		SharedPreferences kolurlPre = m_CurrentActivity.getSharedPreferences("KOL", Context.MODE_PRIVATE);
		try {
			inputStream = assetManager.open("kol.ini");
			if (inputStream != null) {
				br = new BufferedReader(new InputStreamReader(inputStream));
				properties.load(br);
				SGameUtility.m_kolName = properties.getProperty("name");
				SGameUtility.m_KolID = properties.getProperty("id");
				SGameUtility.m_KolUrl = properties.getProperty("url");
				if (SGameUtility.m_KolUrl != null && SGameUtility.m_KolUrl.length() > 0) {
					kolurlPre.edit().putString("kolurl", SGameUtility.m_KolUrl).apply();
				}
				LogWriter.writeLog("KOL url:" + SGameUtility.m_KolUrl);
				br.close();
				inputStream.close();
			}
		} catch (IOException e) {
			LogWriter.writeLog("no kol config");
		}
		// The cached url is used only when the current value is non-null and empty; a null url
		// from a missing key is left as is.
		if (SGameUtility.m_KolUrl != null && SGameUtility.m_KolUrl.length() <= 0) {
			if (kolurlPre != null) {
				SGameUtility.m_KolUrl = kolurlPre.getString("kolurl", "");
			}
			LogWriter.writeLog("KOL url from cache:" + SGameUtility.m_KolUrl);
		}
	}


	/**
	 * Passes the saved screenshot path to Unity's onJavaFinishScreenShot handler.
	 */
	public void OnScreenShotFinished(String desPath) {
		UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "onJavaFinishScreenShot", desPath);
	}
}
