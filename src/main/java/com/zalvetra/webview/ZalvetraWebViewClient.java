package com.zalvetra.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ZalvetraWebViewClient extends WebViewClient {
	boolean m_bTimeOut = false;
	WebViewEx m_WebViewEx = null;

	public void InitClient(WebViewEx webview) {
		m_WebViewEx = webview;
	}

	/**
	 * One cache group. name selects its resource directory, httpPrefix holds one or more prefixes
	 * separated by "|", and fileInfos maps a path beginning with "/" to an encrypted checksum.
	 */
	public static class clsSingleCacheCfg {
		public String name;
		public String httpPrefix;
		public HashMap<String, String> fileInfos;

		public clsSingleCacheCfg(String n, String p) {
			name = n;
			httpPrefix = p;
			fileInfos = new HashMap<String, String>();
		}
	}
	
	static List<clsSingleCacheCfg> s_allCacheHeadCfgs = new ArrayList<clsSingleCacheCfg>();

	/**
	 * The last element of params is JSON with an "httpCacheList" array, and params[i] is the file
	 * list for array entry i. Given {listA, listB, json} with two entries, listA goes to the first
	 * group and listB to the second. Each list holds lines of the form "path<TAB>value". Any
	 * exception is logged and ends parsing, keeping the groups added so far.
	 */
	public static void CacheAllConfigs(String... params) {
		if (params == null)	return;
		ClearAllCacheConfigs();
		String allCfgTxt = params[params.length - 1];
		try {
			JSONObject rootConfig = new JSONObject(allCfgTxt);

			final String key = "httpCacheList";
			JSONArray jsonArray = rootConfig.optJSONArray(key);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject oneSingleCache = jsonArray.getJSONObject(i);
				if (oneSingleCache != null) {
					String n = oneSingleCache.optString("name");
					String p = oneSingleCache.optString("httpPrefix");
				
					p = p.replace("zalvetra://", "https://");
			
					clsSingleCacheCfg singleCacheHeadCfg = new clsSingleCacheCfg(n,p);
					
					String singleCacheLines = params[i];
					String[] allLines =  singleCacheLines.split("\n");

					for(int lineIndex=0;lineIndex<allLines.length;lineIndex++)
					{
						String lineStr = allLines[lineIndex];
						String[] item = lineStr.split("\t");
						// Lines with fewer than two tab-separated fields are skipped, and extra
						// fields are ignored.
						if(item.length >= 2)
						{
							String theKey = item[0];
							String value = item[1];
							singleCacheHeadCfg.fileInfos.put(theKey, value);					
						}					
					}
					
					s_allCacheHeadCfgs.add(singleCacheHeadCfg);
				}
			}

		} catch (Exception e) {
			MyLog("CacheAllConfigs error e:" + e.toString());
		}
	}

	/**
	 * Declared native, with no Java body. Its result is compared with the file's MD5 in
	 * interceptRequest.
	 */
	public native String DecryptStr(String encrypt);

	
	public static void ClearAllCacheConfigs() {
		s_allCacheHeadCfgs.clear();
	}

    /**
     * The root is computed on first use and reused until HandleCacheSwitch clears it. With the
     * switch on it lies under the internal files directory, otherwise under the external one, in
     * both cases with "TP/HttpCacheRes" appended. A null file returns the root itself.
     */
    public static String GetCachePath(String file)
    {
    	if(s_usedCachePath == null)
    	{
    	 	s_usedCachePath =  Utility.CombinePath(s_isCacheSwitch?UnityPlayer.currentActivity.getFilesDir().getAbsolutePath():UnityPlayer.currentActivity.getExternalFilesDir(null).getAbsolutePath(),"TP/HttpCacheRes");
    	}

    	if(file == null)
    		return s_usedCachePath;
    	else
    		return Utility.CombinePath(s_usedCachePath,file);
    }
    
    public static String GetSingleCacheConfigPath(String name)
    {
    	// For the name "main" this gives <root>/Config/mainFileList.txt.
    	return GetCachePath("Config/" + name + "FileList.txt");
    }
    
     public static String GetSingleCacheResPath(String Cachename,String realPath)
    {
    	String root = GetCachePath("Resource/" + Cachename);
    	return Utility.CombinePath(root,realPath);
    }	
    
	/**
	 * Runs on the Looper of the thread that created the client and receives what == 1 from the
	 * timer thread. It reports the current progress to Unity, sets the timeout flag that
	 * onPageFinished reports, and stops the load.
	 */
	Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				WebViewEx.MyLog("timeout =" + System.currentTimeMillis());
				
				int progress=0;
				if(m_WebViewEx != null && m_WebViewEx.GetCurWebView() != null)
				{
					progress = m_WebViewEx.GetCurWebView().getProgress();
				}
				WebViewEx.MyLog("Time out " +progress);
				if(m_WebViewEx != null && m_WebViewEx.getJsBridge() != null)
				{
					m_WebViewEx.getJsBridge().JaveToCSharp("ZalvetraWebLoadingProgrees", Integer.toString(progress));
				}
				

				m_bTimeOut = true;
				
				if(m_WebViewEx != null && m_WebViewEx.GetCurWebView() != null)
				{
					m_WebViewEx.GetCurWebView().stopLoading();					
				}
			}
		}
	};

	Timer m_Timer = null;
	long m_StartUrlTime = 0;

	/**
	 * The task first runs after m_TimeoutTime milliseconds and then every millisecond until the
	 * elapsed time is strictly greater. With 10000 the first check may see exactly 10000 and the
	 * next one fires. Firing cancels the timer and posts message 1 to m_Handler.
	 */
	public void StartLaodingUrlTimer() {
		m_StartUrlTime = System.currentTimeMillis();
		WebViewEx.MyLog("m_StartUrlTime =" + System.currentTimeMillis());
		m_Timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				long lDiff = System.currentTimeMillis() - m_StartUrlTime;

				if (lDiff > m_WebViewEx.m_TimeoutTime) {
					m_Timer.cancel();
					m_Timer.purge();

					Message message = new Message();
					message.what = 1;
					m_Handler.sendMessage(message);
				}

			}

		};

		m_Timer.schedule(task, m_WebViewEx.m_TimeoutTime, 1);
	}

	/**
	 * Does nothing when no timer was started.
	 */
	public void StopLaodingUrlTimer() {
		WebViewEx.MyLog("StopLaodingUrlTimer");
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer.purge();
		}
	}

	@Override
	public void onPageStarted(WebView view, final String url, Bitmap favicon) {
		WebViewEx.MyLog(" onPageStarted");
		// Cleared at each page start, so the flag describes only the current load.
		m_bTimeOut = false;
	}

	static boolean s_isCacheSwitch = false;
	static String s_usedCachePath = null;

	/**
	 * Any value other than 1 turns the switch off. Clearing the cached root makes the next
	 * GetCachePath choose its directory again, and the log shows the value before the change.
	 */
	public static void HandleCacheSwitch(int iOn)
	{
		MyLog("Switch changed " +s_isCacheSwitch);
		s_isCacheSwitch = iOn == 1;
		s_usedCachePath = null;
		
	}
	@SuppressLint("DefaultLocale")
	public WebResourceResponse interceptRequest(WebView view, final String url) {
		if (url == null)
			return null;
		MyLog("url callback:" + url);

		boolean found = false;
		File fileFullPath = null;
		
		// The first group with a matching prefix decides the outcome. If its file is missing or
		// fails the check, the remaining groups are not tried.
		for (int index = 0; index < s_allCacheHeadCfgs.size(); index++) {
			clsSingleCacheCfg singleCfg = s_allCacheHeadCfgs.get(index);
			Boolean matchedPrefix = false;

			// several prefixes are separated by '|'
			String[] arrPrefixAll = singleCfg.httpPrefix.split("\\|");
			for (int iStr = 0; iStr < arrPrefixAll.length; iStr++) {
				String head = arrPrefixAll[iStr];
				if (head == null || head.trim().length() == 0)
					continue;

				if (url.startsWith(head)) {
					matchedPrefix = true;
					// If url is head + "a/b.js?v=2", the path becomes "/a/b.js". Backslashes
					// become "/", a leading "/" is ensured, and the query is dropped.
					String purePath = url.replace(head, "");
					purePath=purePath.replace('\\','/');

					if (!purePath.startsWith("/"))
						purePath = "/" + purePath;

					if (purePath.contains("?")) {
						// ? 之后也需要检查？
						int i = purePath.indexOf('?');
						purePath = purePath.substring(0, i);
					}

					MyLog("purePath:" + purePath);

					String fullfilePath =GetSingleCacheResPath(singleCfg.name,purePath);
					File file = new File(fullfilePath);
					fileFullPath = file;
					MyLog("fileFullPath:" + fullfilePath);

					if (file.exists()) {
						// 检查md5
						String value = singleCfg.fileInfos.get(purePath);

						// A missing table entry or a failed decryption leaves the expected value
						// empty, and it is compared with the MD5 ignoring case.
						String decryptedStr = "";
						if (value != null && value != "") {
							try {
								decryptedStr = DecryptStr(value);
							} catch (Exception e) {
								decryptedStr = "";
							}
						}

						MyLog("decryptedStr:" + decryptedStr);

						String md5ofNative = Utility.getFileMD5(file)
								.toLowerCase();

						if (md5ofNative.equals(decryptedStr.toLowerCase())) {
							found = true;
						} else {
							found = false;
							MyLog("not matched " + md5ofNative);
						}
					}

					break;
				}
			}

			if (matchedPrefix)
				break;
		}

		try {
			boolean isZalvetra = url.contains("zalvetra://");
			if (found && fileFullPath != null) {

				FileInputStream fis = new FileInputStream(fileFullPath);
				MyLog("matched "+url);
				// Streams the verified local file, with an empty MIME type.
				return new WebResourceResponse("", "utf-8", fis);

			} else if (isZalvetra) {
				String urlStr = url;
				urlStr = urlStr.replace("zalvetra://", "https://");
				final URL u = new URL(urlStr);
				MyLog("not matched so new url is " + urlStr);

				InputStream is = null;
				HttpURLConnection con = (HttpURLConnection) u.openConnection();

				try {
					con.setRequestMethod("GET");
					con.setConnectTimeout(10000);// 连接超时时间
					con.setReadTimeout(10000);
					con.connect();
					// 获取输入流
					is = con.getInputStream();
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						MyLog("org request");
						return new WebResourceResponse(null, "utf-8", is);
					}
					is.close();
					con.disconnect();
				} catch (Exception e) {
					MyLog("interceptRequest " + url + " error:" + e);
					con.disconnect();
				}

			} else {
				// Returning null lets the WebView load the URL itself.
				return null;
			}

		} catch (Exception e) {
			return null;
		}

		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			WebResourceRequest request) {
		// Both overloads pass into interceptRequest, so requests are handled the same way on every
		// API level.
		return interceptRequest(view, request.getUrl().toString());
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return interceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// 处理网页中uniwebview://前缀的消息。
		if (m_WebViewEx.getJsBridge() != null) {
			if (m_WebViewEx.getJsBridge().canResolved(url)) {
				m_WebViewEx.getJsBridge().parseMessage(url);
			}
		}

		boolean isZalvetra = false;
		if (url != null && url.contains("zalvetra://")) {
			isZalvetra = true;
		}
		return isZalvetra;

	}

	@Override
	public void onPageFinished(WebView view, final String url) {

		// For real pages (not about:blank and at least 5 characters), the loaded web view is added
		// and Unity is told "1", or "0" if the load timed out. Blank pages hide the web view
		// instead.
		int progress=0;
		if(m_WebViewEx != null)
		{
			m_WebViewEx.SetLoadingUI(false);
		}
				
		StopLaodingUrlTimer();
		
		String strInfo =" onPageFinished " + url + ", btimeout" + m_bTimeOut; 
					
		if(!url.equalsIgnoreCase("about:blank") && url != "" && url.length() >= 5)
		{
			if(m_WebViewEx != null )
			{
				progress = m_WebViewEx.getWebProgress();
				m_WebViewEx.AddWebview();
				
				if(m_WebViewEx.getJsBridge() != null)
				{
					m_WebViewEx.getJsBridge().JaveToCSharp("ZalvetraWebLoadingFinish", m_bTimeOut ? "0" : "1");
				}
				
			}	
		}
		else
		{
			m_WebViewEx.ShowWebInJava(false);
			
			strInfo+= " ,is blank not send to untiy, ";
		}
		
		WebViewEx.MyLog(strInfo+", progress="+progress);
		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		WebViewEx.MyLog(" onReceivedError code=" + errorCode + " desc=" + description + " failurl=" + failingUrl);
		// Only a timeout error sets the flag, and that makes onPageFinished report "0".
		if (errorCode == WebViewClient.ERROR_TIMEOUT) {
			m_bTimeOut = true;
		}
		
		super.onReceivedError(view, errorCode, description, failingUrl);		
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request,
			WebResourceResponse errorResponse) {
		WebViewEx.MyLog( "onReceivedHttpError");
		super.onReceivedHttpError(view, request, errorResponse);
	}

	/**
	 * The body is empty, so the static logging in this class produces no output, unlike
	 * WebViewEx.MyLog.
	 */
	public static void MyLog(String msg) {}
}
