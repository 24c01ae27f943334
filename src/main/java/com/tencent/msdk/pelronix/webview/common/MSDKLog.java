/*
 * Logging helpers under the tag "MSDK"; e writes through Log.e.
 */
package com.tencent.msdk.pelronix.webview.common;

import android.util.Log;

public class MSDKLog {

	private static String TAG = "MSDK";


	public static void d(String info) {

	}

	public static void e(String error) {
		Log.e(TAG, error);
	}
}
