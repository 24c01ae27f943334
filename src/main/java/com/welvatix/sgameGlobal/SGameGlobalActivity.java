package com.welvatix.sgameGlobal;

import android.content.Context;
import android.os.Bundle;

import com.welvatix.Common.ZalvetraEx;
import com.welvatix.Helper.CrashSightHelper;
import com.welvatix.Utils.GameStageUtil;
import com.welvatix.Utils.LogWriter;

public class SGameGlobalActivity extends ZalvetraEx {
	
	public static void InitCrashSight(Context context) {
		LogWriter.writeLog("SGameGlobalActivity InitCrashSight.");
		CrashSightHelper.getInstance().initCrashsight(context, CrashSightHelper.ApplicationType.HOKGlobal);
	}
	
	public SGameGlobalActivity() {
		super.DelayStartUnit();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The stage is recorded first, and crash reporting starts before ZalvetraEx.onCreate so it is
		// active while the base activity initializes.
		GameStageUtil.RecordActivityOnCreate(this, savedInstanceState);
	
		InitCrashSight(this);
		
        super.onCreate(savedInstanceState);
    }
}
