/*
 * Activity variant of ZalvetraEx that calls DelayStartUnit when constructed and starts crash
 * reporting with the HOKGlobal application type before the base onCreate.
 */
package com.welvatix.sgameGlobal.Cloud;

import android.content.Context;
import android.os.Bundle;

import com.welvatix.Common.ZalvetraEx;
import com.welvatix.Helper.CrashSightHelper;

public class SGameGlobalActivity extends ZalvetraEx {

	public static void InitCrashSight(Context context) {
		CrashSightHelper.getInstance().initCrashsight(context, CrashSightHelper.ApplicationType.HOKGlobal);
	}

	/**
	 * DelayStartUnit runs at construction, before any lifecycle callback.
	 */
	public SGameGlobalActivity() {
		super.DelayStartUnit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Crash reporting starts before ZalvetraEx.onCreate. This variant records no activity stage.
		InitCrashSight(this);
		
		super.onCreate(savedInstanceState);
	}
}
