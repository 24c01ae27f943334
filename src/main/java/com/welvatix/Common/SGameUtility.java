/*
 * Gives Unity-side game code static entry points for device and app queries, file copying, app
 * restart and exit, calendar entries, contacts, network type, storage sizes and memory statistics.
 * Most calls reach the platform through UnityPlayer.currentActivity, and many report failure as a
 * sentinel such as -1, 0, false or an empty string instead of throwing. Shared static state ties
 * the calls together: queryProcessPss fills the pss fields that the processPss getters return,
 * deviceDirectControlInit sets the flag that gates deviceDirectControl, and dtLog feeds the
 * rolling g_logBuffer that UploadException writes out.
 */
package com.welvatix.Common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.welvatix.Utils.LogWriter;
import com.welvatix.Utils.SystemUtil;
import com.mediatek.gpps.GPPS;
import com.tornenor.module_umi.BaseApplication;
import com.tornenor.module_umi.Utils.FileUtils;
import com.tornenor.module_umi.Utils.SystemUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import umi.unzip.android.unzip_manager;

public class SGameUtility 
{
	/**
	 * Returned as is by getCpuUsage; nothing in this class assigns it, so it stays 0 unless set
	 * elsewhere.
	 */
	public static double cpuUsage = 0;
	
	public static boolean g_EnableInput = false;
	public static boolean g_ShowCheatWindow = false;
	public static int g_ChannelID = 0;
	public static String g_ApolloInstallChannelID = "";
	public static String g_PackageName = "";
	public static boolean g_UseNoBundleAPk = false;
	/**
	 * Rolling log text appended by dtLog and trimmed to the newest MAX_LEN characters;
	 * UploadException writes its whole content to LogWriter.
	 */
	public static StringBuffer g_logBuffer = new StringBuffer();
	public static String m_KolID = "";
	public static String m_KolUrl = "";
	public static String m_kolName = "";
	public static String m_lastScheme = "";
	/**
	 * Character cap for g_logBuffer, 10 * 1024 = 10240.
	 */
	static final int MAX_LEN = 10 * 1024;
	
	/**
	 * Read only by GetLastOnCreateTimeMS; this class never assigns it, so it reads 0 until written
	 * elsewhere.
	 */
	public static long s_activityCreateTimestampMSUTC0 = 0;
	
	public static void InitTMS()
	{
		TMSHelper.InitTMS();
	}
	
	public static void StopTms()
	{
		TMSHelper.StopTms();
	}

	/**
	 * The new instance is not kept, so any work it does depends on what its constructor sets
	 * going.
	 */
	public static void startGetPssTotalThread() {
		new GetPssTotalThread();
	}

	public static boolean isSupportAccelerate() {
		return TMSHelper.isSupportAccelerate();
	}

	public static boolean setMultilinkEnabledByPhone(boolean open) {
		return TMSHelper.setMultilinkEnabledByPhone(open);
	}

	public static boolean switchAppNetWorkAccelerated(boolean open) {
		return TMSHelper.switchAppNetWorkAccelerated(open);
	}

	public static void uploadAppInfo(final String info) {
		TMSHelper.uploadAppInfo(info);
	}

	@SuppressLint("LongLogTag")
	public static boolean IsFileExistInStreamingAssets(String srcFile)
	{
		Context c = UnityPlayer.currentActivity.getApplicationContext();
		AssetManager am = c.getAssets();
	
		boolean bResult = false;

		try {
			
			int splitIdx = srcFile.lastIndexOf('/');
   
			String path = "";
			String finalfile = srcFile;
            if(splitIdx >= 0) {  
            	path = srcFile.substring(0,splitIdx);
            	finalfile = srcFile.substring(splitIdx + 1);
            }

			// AssetManager.list returns only the direct children of one directory, so the name
			// must be split off before the lookup.
			String []allList = am.list(path);
			
			bResult = Arrays.asList(allList).contains(finalfile);
			if(!bResult) {
				
				LogWriter.writeLog("IsFileExistInStreamingAssets srcfile = " + srcFile + " || path=" + path + " ||finalfile=" + finalfile);
			}

		} catch (Throwable e) {
			 e.printStackTrace();
             LogWriter.writeLog("IsFileExistInStreamingAssets failed1" + " " + srcFile);
		}

		return bResult;
	}
	
	@SuppressLint("NewApi")
	public static long GetFreeDiskSpace()
	{
		long free = Long.MAX_VALUE;
		try{
			StatFs phone = new StatFs(Environment.getDataDirectory().getPath());  
			free = phone.getAvailableBytes();  
		}catch (Throwable e) {
			LogWriter.writeLog("java GetFreeDiskSpace " + e);
        } 
		return free;
	}
	
	public static String GetCurrentDeviceLanguage()
	{
		// Gives a value such as "en_US"; when the locale has no country the result ends in a bare
		// underscore, as in "en_".
		return Locale.getDefault().getLanguage()+ "_"+ Locale.getDefault().getCountry();
	}
	
	public static String GetAndroidID ()
	{
		return SystemUtil.getInstance().getAndroidID();
	}
	
	public static void RestartApp()
	{
		UnityPlayer.currentActivity.finish();
		Context context = UnityPlayer.currentActivity;
		if(context != null)
		{
			Intent i = context.getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			UnityPlayer.currentActivity.startActivity(i);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public static void ExitApp()
	{
		UnityPlayer.currentActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public static String BackApps()
	{
		try 
		{ 
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) { 
				LogWriter.writeLog("BackApps Android Level >= 11");
				return "";
			}
	 
			StringBuilder pakNames = new StringBuilder();
			Context c = UnityPlayer.currentActivity.getApplicationContext();
			List<PackageInfo> pakinfos = c.getPackageManager().getInstalledPackages(0);
			for (PackageInfo pakinfo : pakinfos) 
			{ 
					ApplicationInfo appInfo = pakinfo.applicationInfo; 
				   // 获取到包名 
					String pkgName = pakinfo.packageName.split(":")[0]; 
					int flags = appInfo.flags; 
					// Keeps only apps that are neither system apps nor updated system apps and
					// that are not in the stopped state.
					if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 &&
							(flags & ApplicationInfo.FLAG_STOPPED) ==0) 
					{ 
						if (pakNames.length() != 0) {pakNames.append(','); }
						pakNames.append(pkgName);
					} 
	 
			} 
	 
			return pakNames.toString();
		
		} catch (Exception e) { 
			Log.e("BackApps", "Has Error");
		} 
		return "";
	}
	
	public static boolean CopyFile(String from, String to)
	{
		try {
			File source = new File(from);
			File target = new File(to);
			if (!target.getParentFile().exists()) {
				target.getParentFile().mkdirs();
			}
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) { 
				try (FileInputStream fis = new FileInputStream(source);
					 FileOutputStream fos = new FileOutputStream(target)) {
					byte[] bt = new byte[1024];
					int byteRead = 0;
					// read returns -1 at end of file, which ends the loop.
					while ((byteRead = fis.read(bt)) > 0) {
						fos.write(bt, 0, byteRead);
					}
				}
			}
			else
			{
				Files.copy(source.toPath(), target.toPath());
			}
			
			LogWriter.writeLog(String.format("MoveFile Success: %s -> %s", from, to));
			return true;
		} 
		catch (IOException e) 
		{
			LogWriter.writeLog(String.format("MoveFile Error: %s", e.toString()));
			return false;
		}
	}
	
	public static String GetAndroidPackageName()
	{
		return g_PackageName;
	}

	public static String GetApolloInstallChannelID()
	{
		return g_ApolloInstallChannelID;
	}
	
	public static int GetChannelID()
	{
		return g_ChannelID;
	}

	public static void EnableInput(boolean enabled)
	{
		g_EnableInput = enabled;
		LogWriter.writeLog("java EnableInput " + g_EnableInput);
	}

	public static boolean IsShowCheatWindow()
	{
		LogWriter.writeLog("java IsShowCheatWindow " + g_ShowCheatWindow);
		return g_ShowCheatWindow;
	}

	public static int GetCurrentThermalStatus() {

		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return -1;
		}
		PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		if (powerManager == null) {
			return -1;
		}
		float headroom = 0;
		// getThermalHeadroom exists only from API 30. Below that, headroom stays 0 and the method returns
		// -1. The argument is the forecast horizon in seconds.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			headroom = powerManager.getThermalHeadroom(1);
		}
		if (Float.isNaN(headroom) || headroom == 0) {
			return -1;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			return powerManager.getCurrentThermalStatus();
		}
		return 0;
	}

	
	public static boolean IsUseNobundleApk()
	{
		return g_UseNoBundleAPk;
	}

	public static String GetApkAbsPath()
	{
		Context context = UnityPlayer.currentActivity;
		if (context == null)
		{
			context = BaseApplication.getAppContext();
			LogWriter.writeLog("UnityPlayer.currentActivity is null, use Application context instead.");
		}
		if (context == null)
		{
			LogWriter.writeLog("GetApkAbsPath BaseApplication.getAppContext is null, cannot retrieve APK path.");
			return "";
		}
		
		String apkPath = "";
		try
		{
			apkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
		}
		catch (Exception e)
		{
			LogWriter.writeLog("Failed to retrieve APK path." + e.getMessage());
			return apkPath;
		}
		LogWriter.writeLog("Retrieved APK path: " + apkPath);
		return apkPath;
	}
	
	public static long GetApkInstallTime()
	{
		long first = 0;
		try
		{
			first = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).firstInstallTime;	
		}
		catch (Exception e)
		{
			LogWriter.writeLog("GetApkInstallTime "+e.toString());
		}
		return first;
	}

	public static String GetInternalDir()
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		if (context == null)
		{
			return "";
		}
		File filesDir = context.getFilesDir();
		if (filesDir == null)
		{
			return "";
		}
		return filesDir.getAbsolutePath();
	}
	
	public static int deviceDirectControl(final int scn, final String key, final int param)
	{
		if(!gppsIniitalized) {
			return 0;
		}
		int ret = 0;
		try {
            Map<String, Object> input = new HashMap<String, Object>();
            input.put(key, param);

            ret = GPPS.gameSDKControl(scn, input);

        } catch (Exception e) {
            Log.e("gpps","controlMtkGpps Error");
        }
		return ret;
	}

	/**
	 * One MemoryInfo reused by queryProcessPss and getPssTotalImmediately, and overwritten by each
	 * of their calls.
	 */
	private final static Debug.MemoryInfo dmi = new Debug.MemoryInfo();

	/**
	 * Set only by deviceDirectControlInit, and true only after the native library loaded.
	 */
	private static boolean gppsIniitalized = false;

	public static void deviceDirectControlInit()
	{
		try
		{
			System.loadLibrary("gpps-jni");
			gppsIniitalized = true;
		}
		catch (Throwable e)
		{
			Log.e("gpps","gpps-jni Load Failed");
			gppsIniitalized = false;
		}
	}

	/**
	 * Returns available system memory in whole megabytes, truncated: 3,221,225,472 bytes / 1024 /
	 * 1024 = 3072. It returns -1 when there is no activity or ActivityManager.
	 */
	public static long getAvailMemory() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			LogWriter.writeLog("Current activity is null; cannot retrieve memory info.");
			return -1;
		}
		
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			return mi.availMem / 1024 / 1024;
		}
		
		LogWriter.writeLog("ActivityManager is null, cannot retrieve memory info.");
		return -1;
	}

	public static double getCpuUsage() {
        return cpuUsage;
    }
	/**
	 * Starts the HOKTemperature singleton on first use and returns -1.0 if it still reports not
	 * started afterwards; the CPU and GPU getters below follow the same pattern.
	 */
	public static double getBatteryTemperature() {
        if (!HOKTemperature.getInstance().IsStart()) {
            HOKTemperature.getInstance().Start();
        }

        if (HOKTemperature.getInstance().IsStart()) {
            return HOKTemperature.getInstance().getBatteryTemperature();
        }
        return (float) -1;
    }

    public static double getCpuTemperature() {
        if (!HOKTemperature.getInstance().IsStart()) {
            HOKTemperature.getInstance().Start();
        }

        if (HOKTemperature.getInstance().IsStart()) {
            return HOKTemperature.getInstance().getCpuTemperature();
        }
        return (float) -1;
    }
    public static double getGpuTemperature() {
        if (!HOKTemperature.getInstance().IsStart()) {
            HOKTemperature.getInstance().Start();
        }

        if (HOKTemperature.getInstance().IsStart()) {
            return HOKTemperature.getInstance().getGpuTemperature();
        }
        return (float) -1;
    }
    public static void StartHOKTemperature() {
        if (!HOKTemperature.getInstance().IsStart()) {
            HOKTemperature.getInstance().Start();
        }
    }

    public static void StopHOKTemperature() {
        if (HOKTemperature.getInstance().IsStart()) {
            HOKTemperature.getInstance().Stop();
        }
    }

    public static int IsHaveCalendarEvent(String title) {
        // Returns -1 when no context is available; otherwise returns whatever
        // HOKCalendarReminderUtils reports.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (context == null) {
            return -1;
        }
        return HOKCalendarReminderUtils.IsHaveCalendarEvent(context, title);
    }

    public static int deleteCalendarEvent(String title) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (context == null) {
            return -1;
        }
        return HOKCalendarReminderUtils.deleteCalendarEvent(context, title);
    }

    public static int addCalendar(String startTime, String endTime, String title, String description, int reminderTime) {
        // Both times are parsed with the pattern "yyyy-MM-dd HH:mm:ss" as UTC and turned into
        // epoch milliseconds before the event is added. The result is 0 after adding, -2 when
        // either string fails to parse and -1 without a context; reminderTime is passed through
        // unchanged.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (context == null) {
            return -1;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            long nStartTime = sdf.parse(startTime).getTime();
            long nEndTime = sdf.parse(endTime).getTime();
            HOKCalendarReminderUtils.addCalendarEvent(context, title, description, nStartTime, nEndTime, reminderTime);
            return 0;
        } catch (ParseException e) {
            LogWriter.writeLog("HOKCalendar:" + e.toString());
            return -2;
        }
    }
	/**
	 * Returns an empty string for every index; the YYB methods below do nothing, and
	 * CheckYYBInstalled always returns 0.
	 */
	public static String GetLauncherStateByKey(int index) 
	{
		return "";
	}

	public static void AddYYBSaveUpdateListener() {
	}	
	
	
	public static void StartYYBSaveUpdate() {
	}	
	
	public static void StartYYBCheckVersionInfo() {
	}	
	
	
	public static int CheckYYBInstalled() {
		
		int iInstallState = 0;
		return iInstallState;
	}
	
	public static void PrintStack()
	{
		Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
		Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = map.entrySet().iterator();
		Log.e("PrintStack", "all start==============================================");
		while (iterator.hasNext()) {
			Map.Entry<Thread, StackTraceElement[]> entry = iterator.next();
			Thread key = entry.getKey();
			StackTraceElement[] value = entry.getValue();

			String s0 = "name:" + key.getName() + " id:" + key.getId()
					+ " thread:" + key.getPriority();
			Log.e("PrintStack", s0 + " begin==========");

			for (int j = 0; j < value.length; j++) {
				String s1 = value[j].getClassName() + ".";
				String s2 = value[j].getMethodName() + "(";
				String s3 = value[j].getFileName() + ":";
				String s4 = value[j].getLineNumber() + ")";
				Log.e("PrintStack", "    " + s1+s2+s3+s4);
				
			}
			Log.e("PrintStack", s0 + " end==========");
			
		}
		Log.e("PrintStack", "all end==============================================");
	}


    public static void dtLog(String message) {
        // Null or empty messages are ignored. Each message gets a trailing newline, then the
        // oldest characters are cut so the buffer never exceeds MAX_LEN. For example, with 10,230
        // characters buffered, a 20-character message makes 10,251, so the first 11 are deleted,
        // leaving 10,240.
        if (message == null || message.length() == 0) {
            return;
        }

        g_logBuffer.append(message);
        g_logBuffer.append("\n");
        // keep only the newest MAX_LEN characters
        if (g_logBuffer.length() > MAX_LEN) {
            g_logBuffer.delete(0, g_logBuffer.length() - MAX_LEN);
        }
    }

	public static String getAllContacts() {
		// Returns a JSON array text with one object per phone-number row, holding "id", "name" and
		// "phoneNumber". The Phone table has one row per number, so a contact with two numbers
		// appears twice under different "_id" values. Without read access to contacts, the query
		// throws, the exception is caught, and "[]" is returned.
		JSONArray contacts = new JSONArray();
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("display_name"));
					String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					JSONObject contact = new JSONObject();
					contact.put("id", id);
					contact.put("name", name);
					contact.put("phoneNumber", phoneNumber);
					contacts.put(contact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts.toString();
	}

	public static LinkedHashMap<String, String> getExtraDatas(Context context) {
		// Reads reg_record.txt and map_record.txt from an app-private directory, formats each into
		// a string under "regInfos" or "mapInfos", then deletes both files and backup_record.txt,
		// so each record is reported once. It returns null for a null context or on any Throwable,
		// which skips any deletion not yet done.
		if (context == null) {
			return null;
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		BufferedReader reader = null;
		try {
			String dirPath = context.getApplicationContext().getDir("bugly", 0).getAbsolutePath();

			File regFile = new File(dirPath, "reg_record.txt");
			if (regFile.exists() && regFile.canRead()) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(regFile), "utf-8"));
				StringBuilder builder = new StringBuilder();
				// the first line is a header and is skipped
				if (reader.readLine() != null) {
					// Layout rule: four entries per row, each row starting with two spaces. Each
					// later entry is padded from the previous entry's length up to columnWidth.
					// For "r0" then "r1", 16 spaces are added (18 - 2), so r1 starts 18 characters
					// after r0. Once a non-first entry exceeds 16 characters, the width becomes 28
					// for the rest of the file. An entry already at or beyond the width gets no
					// padding.
					int columnWidth = 18;
					int count = 0;
					int lastLength = 0;
					String line;
					// four entries per row, padded into columns
					while ((line = reader.readLine()) != null) {
						if (count % 4 == 0) {
							if (count > 0) {
								builder.append("\n");
							}
							builder.append("  ");
						} else {
							if (line.length() > 16) {
								columnWidth = 28;
							}
							for (int i = lastLength; i < columnWidth; i++) {
								builder.append(' ');
							}
						}
						lastLength = line.length();
						builder.append(line);
						count++;
					}
					map.put("regInfos", builder.append("\n").toString());
				}
			}

			File mapFile = new File(dirPath, "map_record.txt");
			if (mapFile.exists() && mapFile.canRead()) {
				// Closes the reader left open from reg_record.txt before the variable is reused;
				// the finally block closes whichever reader is last.
				if (reader != null) {
					reader.close();
				}
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(mapFile), "utf-8"));
				StringBuilder builder = new StringBuilder();
				// the first line is a header and is skipped
				if (reader.readLine() != null) {
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append("  ");
						builder.append(line);
						builder.append("\n");
					}
					map.put("mapInfos", builder.toString());
				}
			}

			// Deletion does not depend on the reads: a file that was unreadable but writable is
			// still removed.
			File regRecord = new File(dirPath, "reg_record.txt");
			if (regRecord.exists() && regRecord.canWrite()) {
				regRecord.delete();
			}
			File mapRecord = new File(dirPath, "map_record.txt");
			if (mapRecord.exists() && mapRecord.canWrite()) {
				mapRecord.delete();
			}
			File backupRecord = new File(dirPath, "backup_record.txt");
			if (backupRecord.exists() && backupRecord.canWrite()) {
				backupRecord.delete();
			}
			return map;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	public static String GetFileHeaderChecksum(String strFilePath)
	{
		String checksum = FileUtils.computeHeaderChecksum(strFilePath);
		LogWriter.writeLog("GetFileHeaderChecksum filePath : " + strFilePath + " checksum : " + checksum);
		return checksum;
	}

	public static int GetNetworkType() {
		// Maps the active connection to an AnsQueryConstants code: -1 unconnected, 0 unknown, 1
		// Wi-Fi, 2, 3 or 4 for the listed 2G, 3G and LTE mobile subtypes. A missing
		// ConnectivityManager gives 0, and any exception gives -1.
		int nNetType = AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
		try {
			Activity context = UnityPlayer.currentActivity;
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
			}
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork == null) {
				return AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
			} else if (activeNetwork.isAvailable() && activeNetwork.isConnected()) {
				nNetType = AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					nNetType = AnsQueryConstants.NETWORK_TYPE_WIFI;
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					switch (activeNetwork.getSubtype()) {
						// 2G
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							nNetType = AnsQueryConstants.NETWORK_TYPE_2G;
							break;
						// 3G
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							nNetType = AnsQueryConstants.NETWORK_TYPE_3G;
							break;
						// 4G
						case TelephonyManager.NETWORK_TYPE_LTE:
							nNetType = AnsQueryConstants.NETWORK_TYPE_4G;
							break;
						// Mobile subtypes not listed above, including newer ones such as NR, fall
						// through to unknown (0).
						default:
							nNetType = AnsQueryConstants.NETWORK_TYPE_UNKNOWN;
							break;
					}
				}
			}
		} catch (Exception e) {
			nNetType = AnsQueryConstants.NETWORK_TYPE_UNCONNECTED;
		}
		return nNetType;
	}

	public static int GetVideoQualityTier() {
		int result = SystemUtils.getVideoQualityTier();
		LogWriter.writeLog("GetVideoQualityTier return " + result);
		return result;
	}

	public static void SetVideoPreferencsString(String key, String value) {

		LogWriter.writeLog(String.format("SetVideoPreferencsString: key %s ->  value %s", key, value));
		SystemUtils.SetVideoPreferencsString(key, value);
	}



	public static void UploadException(String strCrashClass, String strCrashException) {
		// Writes the whole g_logBuffer and the combined class and exception text to LogWriter; no
		// exception object is thrown or reported, and any error while logging is swallowed.
		try {
			String strException = "CatchedException_(no crash)_" + strCrashClass + strCrashException;
			LogWriter.writeLog("UploadException  C# CrashAttchLog\n-------\n" + SGameUtility.g_logBuffer.toString() + "\n-----------\n");
			LogWriter.writeLog("UploadException  new java RuntimeException" + "(" + strException + ")");
		} catch (Throwable e) {
		}
	}

	public static long GetLastOnCreateTimeMS() {

		return SGameUtility.s_activityCreateTimestampMSUTC0;
	}

	public static String GetLastScheme() {
		return m_lastScheme;
	}

	public static String GetKolUrl()
	{
		return m_KolUrl;
	}

	public static String GetCustomLibPath()
	{
		return unzip_manager.get_libs_dir();
	}

	public static boolean IsAppInstalled(String packageName) {
		// getPackageInfo throws NameNotFoundException for a package it cannot see, which is caught
		// and turned into false.
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	public static boolean IsAppRun(String packageName) {
		// true only when the package is found and its FLAG_STOPPED bit is clear, meaning it is not
		// in the stopped state; it does not check for a live process. A missing package gives
		// false.
		Boolean bRet = false;
		try {
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			PackageManager pm= context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			ApplicationInfo appInfo = pi.applicationInfo;
			bRet = (appInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0;
		} catch (Exception e) {

		}
		return bRet;
	}

	public static String GetWifiName() {
		// From API 23 it reads the SSID only when coarse location permission is granted; otherwise
		// it returns an empty string. The platform's "<unknown ssid>" placeholder also gives an
		// empty string, and a quoted "\"Home\"" becomes Home.
		String ssidName = "";
		try {
			Activity context = UnityPlayer.currentActivity;
			WifiManager systemService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| (ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				WifiInfo connectionInfo = systemService.getConnectionInfo();
				String ssid = connectionInfo.getSSID();
				if (ssid != null && !ssid.equals("<unknown ssid>")) {
					if (ssid.startsWith("\"") && ssid.endsWith("\"")){//有些手机系统自带的返回结果会是带引号的，需要把引号去掉
						ssidName = ssid.substring(1, ssid.length()-1);
					} else {
						ssidName = ssid;
					}
				}
			}
		} catch (Exception e) {
		}
		return ssidName;
	}

	public static String getSdCardPath() {
		// getExternalFilesDirs lists primary storage at index 0, so index 1 is the first secondary
		// volume. Entries can be null when a volume is not mounted, and those cases return an
		// empty string.
		if (UnityPlayer.currentActivity == null) {
			LogWriter.writeLog("Current activity is null, cannot get SD card path.");
			return "";
		}

		File[] sdCardDirs;
		try {
			sdCardDirs = UnityPlayer.currentActivity.getExternalFilesDirs(null);
			if (sdCardDirs != null && sdCardDirs.length >= 2) {
				File sdCardPathDir = sdCardDirs[1];
				if (sdCardPathDir != null) {
					String sdCardPath = sdCardPathDir.getPath();
					return sdCardPath;
				}
			}
		} catch (Exception e) {
			LogWriter.writeLog("Error while getting SD card path" + e.getMessage());
		}

		return "";
	}

	public static boolean hasSdCard() {
		// true only when a secondary external volume exists at index 1 and the platform reports it
		// as removable.
		if (UnityPlayer.currentActivity == null) {
			LogWriter.writeLog("Current activity is null, unable to check for external storage.");
			return false;
		}

		File[] sdCardDirs;
		try {
			sdCardDirs = UnityPlayer.currentActivity.getExternalFilesDirs(null);
			if (sdCardDirs != null && sdCardDirs.length >= 2) {
				File sdCardPathDir = sdCardDirs[1];
				if (sdCardPathDir != null) {
					boolean hasSdCard = Environment.isExternalStorageRemovable(sdCardPathDir);
					return hasSdCard;
				}
			}
		} catch (Exception e) {
			LogWriter.writeLog("Error while checking external storage" + e.getMessage());
		}

		return false;
	}

	public static int getTotalSdCardDiskSize() {
		// Returns the removable secondary volume's total size in whole megabytes, truncated to
		// int. For example, 64,000,000,000 bytes / 1024 / 1024 = 61035. It returns 0 when no
		// removable volume exists or on error.
		if (UnityPlayer.currentActivity == null) {
			LogWriter.writeLog("Current activity is null, cannot retrieve SD card size.");
			return 0;
		}

		File[] sdCardDirs;
		try {
			sdCardDirs = UnityPlayer.currentActivity.getExternalFilesDirs(null);
			if (sdCardDirs != null && sdCardDirs.length > 1) {
				File sdCardPathDir = sdCardDirs[1];
				if (sdCardPathDir != null && Environment.isExternalStorageRemovable(sdCardPathDir)) {
					File sdFile = sdCardDirs[1];
					StatFs stat = new StatFs(sdFile.getPath());
					long size = stat.getTotalBytes() / 1024 / 1024;
					return (int)size;
				}
			}
		} catch (Exception e) {
			LogWriter.writeLog("Error getting total SD card disk size" + e.getMessage());
		}

		return 0;
	}

	public static int getTotalExternalDiskSize() {
		// Same megabyte conversion for primary external storage, and 0 unless its state is
		// MEDIA_MOUNTED.
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sdFile = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(sdFile.getPath());
				long size = stat.getTotalBytes() / 1024 / 1024;
				return (int) size;
			}
		} catch (Exception e){
			LogWriter.writeLog("getTotalExternalDiskSize " + e.toString());
		}

		return 0;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void queryProcessPss(){
		// M 以上系统才去查询
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return;
		}

		try{
			// Fields are zeroed first, so if a parse fails partway, for example on a null stat,
			// the later fields read 0 rather than keeping stale values from an earlier call.
			pssRealDirty = 0;
			pssSystem = 0;
			pssPrivateOther = 0;
			pssGraphics = 0;
			pssStack = 0;
			pssCode = 0;
			pssNativeHeap = 0;
			pssJavaHeap = 0;
			pss = 0;

			Debug.getMemoryInfo(dmi);

			pss = dmi.getTotalPss();
			pssJavaHeap = Long.parseLong(dmi.getMemoryStat("summary.java-heap"));
			pssNativeHeap = Long.parseLong(dmi.getMemoryStat("summary.native-heap"));
			pssCode = Long.parseLong(dmi.getMemoryStat("summary.code"));
			pssStack = Long.parseLong(dmi.getMemoryStat("summary.stack"));
			pssGraphics = Long.parseLong(dmi.getMemoryStat("summary.graphics"));
			pssPrivateOther = Long.parseLong(dmi.getMemoryStat("summary.private-other"));
			pssSystem = Long.parseLong(dmi.getMemoryStat("summary.system"));
			pssRealDirty = dmi.getTotalPrivateDirty();

            try {
				// 兼容swap的统计, 获取swap失败无碍
                pssRealDirty += Long.parseLong(dmi.getMemoryStat("summary.total-swap"));
            } catch (Exception e) {
                LogWriter.writeLog("queryProcessPss swap fallback " + e.toString());
            }

		}
		catch (Exception e)
		{
		    LogWriter.writeLog("queryProcessPss error " + e.toString());
		}
	}


	public static long processPss(){
		return pss;
	}

	public static long processPssJavaHeap(){
		return pssJavaHeap;
	}

	public static long processPssNativeHeap(){
		return pssNativeHeap;
	}
	public static long processPssCode(){
		return pssCode;
	}
	public static long processPssStack(){
		return pssStack;
	}
	public static long processPssGraphics(){
		return pssGraphics;
	}
	public static long processPssPrivateOther(){
		return pssPrivateOther;
	}
	public static long processPssSystem(){
		return pssSystem;
	}

	public static long processPssRealDirty(){
		return pssRealDirty;
	}

	/**
	 * Refreshes the shared dmi and returns total PSS in kilobytes right away, without updating any
	 * of the pss fields.
	 */
	public static int getPssTotalImmediately(){
		Debug.getMemoryInfo(dmi);
		int total = dmi.getTotalPss();
		return total;
	}
	public static int getPssTotal(){
		// This class never assigns pssTotal, so it reads 0 unless written elsewhere.
		return pssTotal;
	}

	/**
	 * Kilobyte values written only by queryProcessPss and returned by the matching processPss
	 * getters.
	 */
	public static long pss = 0;
	public static long pssJavaHeap = 0;
	public static long pssNativeHeap = 0;
	public static long pssCode = 0;
	public static long pssStack = 0;
	public static long pssGraphics = 0;
	public static long pssPrivateOther = 0;
	public static long pssSystem = 0;

	public static long pssRealDirty = 0;
	public static int pssTotal = 0;
	
	/**
	 * Of these constants, this class uses only the NETWORK_TYPE codes, in GetNetworkType.
	 */
	public class AnsQueryConstants {
	        public static final short E_MOBILE_UNKNOWN = 0;
	        public static final short E_MOBILE_TELCOM = 1;
	        public static final short E_MOBILE_UNICOM = 2;
	        public static final short E_MOBILE_CHINAMOBILE = 4;

	        public static final short NETWORK_TYPE_UNKNOWN = 0;
	        public static final short NETWORK_TYPE_2G = 2;
	        public static final short NETWORK_TYPE_3G = 3;
	        public static final short NETWORK_TYPE_4G = 4;
	        public static final short NETWORK_TYPE_WIFI = 1;
	        /**
	         * -1 keeps "no connection" distinct from 0, which means connected over an unrecognised
	         * type.
	         */
	        public static final short NETWORK_TYPE_UNCONNECTED = -1;

	        public static final short E_CMD_GET_OC_LIST_REQ = 1;
	        public static final short E_CMD_GET_OC_LIST_RES = 2;
	        public static final short E_CMD_GET_CONF_REQ = 3;
	        public static final short E_CMD_GET_CONF_RES = 4;
	        public static final short E_CMD_GET_OC_LIST_EX_REQ = 5;
	        public static final short E_CMD_GET_OC_LIST_EX_RES = 6;
	        public static final short E_CMD_BUTT = 10;

	        public static final short E_ERR_SUCC = 0;
	        public static final short E_ERR_ERROR = 1;
	        public static final short E_ERR_DOMAIN_NOT_EXIST = 9;

	        public static final short E_IP_TYPE_OC = 0;
	        public static final short E_IP_TYPE_RS = 1;
	        public static final short E_IP_TYPE_TEST = 2;
	        
	        /**
	         * Private constructor, so only code inside SGameUtility can create an instance; the
	         * constants are read statically.
	         */
	        private AnsQueryConstants()
	        {
	        }

	        
	}
}
