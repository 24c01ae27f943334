package com.welvatix.Common;

import com.welvatix.Utils.LogWriter;

/**
 * The game's face of the phone vendor's network acceleration service (TMS). The vendor's client
 * (com.transsion.tms.sdk.TMSManager) is not in the build, so no service is bound: acceleration is
 * reported as unsupported and every switch as not done.
 */
public class TMSHelper {
	private static boolean s_started = false;

	public static void InitTMS() {
		s_started = true;
		LogWriter.writeLog("TMSHelper InitTMS: no vendor service");
	}

	public static void StopTms() {
		s_started = false;
	}

	public static boolean isSupportAccelerate() {
		return false;
	}

	public static boolean setMultilinkEnabledByPhone(boolean open) {
		return false;
	}

	public static boolean switchAppNetWorkAccelerated(boolean open) {
		return false;
	}

	public static void uploadAppInfo(String info) {
		LogWriter.writeLog("TMSHelper uploadAppInfo skipped, started=" + s_started);
	}
}
