/*
 * Process-wide singleton that gathers device and app details for logging. init reads RAM, Android
 * ID, version name and code, and the SVN revision into fields, then builds deviceInfo, a
 * "key=value&..." line. The static getters read Build and Locale directly on each call. It also
 * shows an exit dialog and holds a one-way "game started" flag.
 */
package com.welvatix.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class SystemUtil {
	private String TAG = "SystemUtil";
	/**
	 * Set by init; once it is non-null, getDeviceInfo returns it unchanged.
	 */
	public String deviceInfo = null;
	private String ramInfo = null;
	private String mAndroidID = null;
	private String mVersionName = null;
	private String mVersionCode = null;
	/**
	 * Goes from false to true once, through updateGameExState.
	 */
	private boolean mGameExFinish = false;
	private String mSVNNumber = null;
	private String mCPUABI = null;
	private static SystemUtil singleton;

	// 设备品牌
	static public String getDeviceBrand() {
		return android.os.Build.BRAND;
	}

	// 系统型号
	static public String getSystemModel() {
		return android.os.Build.MODEL;
	}

	// 设备制造商
	static public String getDeviceManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	static public String getDeviceName() {
		return android.os.Build.DEVICE;
	}

	static public String getDeviceProduct() {
		return android.os.Build.PRODUCT;
	}

	// 系统版本
	static public String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	// 获取当前手机系统语言
	static public String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	// 获取当前系统上的语言列表(Locale列表)
	static public Locale[] getSystemLanguageList() {
		return Locale.getAvailableLocales();
	}

	/**
	 * Reads only the cached value and never queries the system; it returns "" until
	 * getDeviceAndroidID or init has set it.
	 */
	public String getAndroidID() {
		if (mAndroidID != null) {
			LogWriter.writeLog("getAndroidID: value is " + mAndroidID);
			return mAndroidID;
		} else {
			String value = "";
			LogWriter.writeLog("getAndroidID: value is empty ");
			return value;
		}
	}

	public String getCPUABI() {
		if (mCPUABI != null) {
			return mCPUABI;
		}
		// The first entry is the device's preferred ABI.
		String abi = Build.SUPPORTED_ABIS[0];
		if (abi != null) {
			// x86_64 must be tested first, because "x86_64" also starts with "x86". Example:
			// "x86_64" becomes "arm64-v8a" and "x86" becomes "armeabi-v7a".
			if( abi.startsWith("x86_64")){
				abi = "arm64-v8a";
			}else if(abi.startsWith("x86")){
				abi = "armeabi-v7a";
			}
		}
		mCPUABI = abi;
		return abi;
	}

	public String getDeviceAndroidID(Context context) {
		if (context == null) {
			return "";
		}
		if (mAndroidID != null) {
			return mAndroidID;
		}

		try {
			// Caching "" before the lookup means a failed or null lookup is stored as empty, and
			// later calls return "" without retrying.
			mAndroidID = "";
			ContentResolver nameResolver = context.getContentResolver();
			if (null != nameResolver) {
				String androidId = Settings.System.getString(nameResolver, Settings.System.ANDROID_ID);
				if (null != androidId) {
					LogWriter.writeLog("getDeviceAndroidID: init androidid");
					mAndroidID = androidId;
					return androidId;
				}
			}
		} catch (Exception e) {
			LogWriter.writeLog("getDeviceAndroidID: exception is " + e.toString());
		}
		
		
		return "";
	}



	// 获取设备信息
	public String getDeviceInfo() {
		// After init this returns the first built line, so a second init does not rebuild it.
		if (deviceInfo != null) {
			return deviceInfo;
		}
		// 语言
		// 系统型号
		// 手机品牌
		// 带单位的内存 多少M/G
		// 操作系统信息
		// 游戏版本名
		// 游戏版本号
		// SVN版本号
		// android id
		String systemLanguage = getSystemLanguage();
		String deviceModel = getSystemModel();
		String deviceBrand = getDeviceBrand();
		String ramText = ramInfo;
		String osInfo = getSystemVersion();
		String versionName = mVersionName;
		String versionCode = mVersionCode;
		String svnNum = mSVNNumber;
		// Called before init, the cached fields are null and appear as "null" in the line, and the
		// result is not cached.
		String androidId = getAndroidID();
		
		
		// Example: "systemLanguage=en&deviceModel=..." with values inserted as they are.
		String info = "systemLanguage=" + systemLanguage + "&deviceModel=" + deviceModel + "&deviceBrand=" + deviceBrand + "&systemMemorySize=" + ramText + "&operatingSystem=" + osInfo + "&versionName=" 
			+ versionName + "&versionCode=" + versionCode+ "&svnNum=" + svnNum +  "&androidId=" + androidId + "&cpuabi=" + getCPUABI();

		LogWriter.writeLog("getDeviceInfo: info is" + info );
		return info;
	}

	// 获取游戏启动完成状态
	public boolean getGameExState() {
		return mGameExFinish;
	}

	public String getLibAPKPath(ApplicationInfo appInfo){
		if(appInfo.splitSourceDirs != null) {
			// Example: "arm64-v8a" becomes "arm64_v8a", and the search matches a split path ending
			// in "arm64_v8a.apk".
			String cputype = getCPUABI().replace('-', '_');
			String search = cputype + ".apk";
			for (String path : appInfo.splitSourceDirs) {
				if (path.endsWith(search)) {
					
					return path;
				}
			}
			LogWriter.writeLog("getLibAPKPath not found split_config.ABI.apk");
		}
		LogWriter.writeLog("getLibAPKPath: return base.apk path");
		// Falls back to the base APK when there are no splits or none matches the ABI.
		return appInfo.sourceDir;
		
	}

	// 获取可用内存和总内存大小
	public String getRAMInfo(Context context) {
		if (context == null) {
			return "";
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Despite its name, this holds total memory in bytes.
		long availableMegs = mi.totalMem;
		// formatFileSize renders bytes with a readable unit, giving "available/total：" followed by
		// the two sizes.
		String ram = "available/total：" + Formatter.formatFileSize(context, mi.availMem) + "/" + Formatter.formatFileSize(context, availableMegs);
		return ram;
	}

	// 解析SVN版本信息
	public String getSVNNumber(Context context) {
		String xmlInfo = "";
		StringBuilder text = new StringBuilder();
		AssetManager assetManager = context.getAssets();
		try {
			String FileName = "Revision.txt";
			
			// Lists the assets "Config" folder and reads only an entry named exactly Revision.txt.
			String[] files = assetManager.list("Config");
			for (String file : files) {
				if (file.equals(FileName)) {
					String newPath = "Config/" + file;

					try (InputStream in = context.getAssets().open(newPath);
						 BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
						String line;

						while ((line = br.readLine()) != null) {
							// Lines are joined with no separator.
							text.append(line);
						}
					}
					// Stays "" when the file is absent or an IOException occurs.
					xmlInfo = text.toString();
				}
			}
		} catch (IOException e) {
			LogWriter.writeLog("parseSVNInfo: " + e.toString());
		}

		return xmlInfo;
	}

	// 获取游戏当前版本号
	public String getVersionCode(Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		String versionCode = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			// The integer code is turned into a decimal string; it stays "" if the package is not
			// found.
			versionCode = "" + packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 获取游戏版本名
	public String getVersionName(Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private SystemUtil() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SystemUtil getInstance() {
		if (singleton == null) {
			singleton = new SystemUtil();
		}
		return singleton;
	}

	// 初始化获取信息，写log
	public void init(Context context) {
		if (context == null) {
			// A null context stores empty strings, so the info line shows empty values instead of
			// "null".
			ramInfo = "";
			mAndroidID = "";
			mVersionName = "";
			mVersionCode = "";
			mSVNNumber = "";
		}
		else {
			ramInfo = getRAMInfo(context);
			// This must run before getDeviceInfo below, because getAndroidID only reads this
			// cache.
			mAndroidID = getDeviceAndroidID(context);
			mVersionName = getVersionName(context);
			mVersionCode = getVersionCode(context);
			mSVNNumber = getSVNNumber(context);
		}
	

		deviceInfo = getDeviceInfo();
		LogWriter.writeLog("init: complete");
	}

	public void showMessageDialog(Context context, int errorCode)
	{
		// The context must be an Activity, or this cast throws.
		final Activity activity = (Activity) context;
		final String msg = "Game has encountered a problem, please try again" + "\r\n" + "Code : "+ String.valueOf(errorCode);
		new Thread() {
			public void run() {
				// Gives the new thread its own message queue so the dialog can be built there;
				// loop keeps dispatching its clicks.
				Looper.prepare();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Tips");
				builder.setMessage(msg);

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogWriter.writeLog("onClick: OK exit game");
						dialog.dismiss();
						// Both buttons end the app the same way: finish the activity, then kill
						// the process.
						activity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogWriter.writeLog("onClick: Cancel exit game");
						dialog.dismiss();
						activity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
				builder.show();
				Looper.loop();
			};
		}.start();
	}

	
	// 标记游戏已完成启动
	public void updateGameExState() {
		if (mGameExFinish == false) {
			mGameExFinish = true;
		}
	}

}
