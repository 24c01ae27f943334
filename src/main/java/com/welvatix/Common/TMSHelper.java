package com.welvatix.Common;

import com.transsion.tms.sdk.TMSConnectionListener;
import com.transsion.tms.sdk.TMSManager;
import com.tornenor.module_umi.BaseApplication;
import com.welvatix.Utils.LogWriter;

/**
 * The game's face of the phone vendor's network acceleration service (TMS), through the vendor's
 * client TMSManager. Until its server is bound and initialised, acceleration is reported as
 * unsupported and every switch as not done.
 */
public class TMSHelper {
	private static TMSManager manager() {
		return TMSManager.getInstance(BaseApplication.getAppContext());
	}

	public static void InitTMS() {
		manager().connect(new TMSConnectionListener() {
			@Override
			public void onConnected() {
				LogWriter.writeLog("TMSHelper TMS server connected");
			}

			@Override
			public void onServerBindFail() {
				LogWriter.writeLog("TMSHelper TMS server bind failed");
			}

			@Override
			public void onDisconnected() {
				LogWriter.writeLog("TMSHelper TMS server disconnected");
			}
		});
	}

	public static void StopTms() {
		manager().disconnect();
	}

	public static boolean isSupportAccelerate() {
		return manager().remoteCheckState();
	}

	/** Mobile data and Wi-Fi together, for this app. */
	public static boolean setMultilinkEnabledByPhone(boolean open) {
		return manager().remoteCheck(open, manager().application.getPackageName());
	}

	public static boolean switchAppNetWorkAccelerated(boolean open) {
		return manager().remoteQuery(open);
	}

	public static void uploadAppInfo(String info) {
		manager().remoteNotify(info);
	}
}
