package com.welvatix.sgameGlobalTY;

import android.content.Context;
import android.os.Bundle;

import com.welvatix.Common.ZalvetraEx;
import com.welvatix.Helper.CrashSightHelper;
import com.welvatix.Utils.GameStageUtil;
import com.welvatix.Utils.LogWriter;

public class SGameGlobalTYActivity extends ZalvetraEx {
	
	public static void InitCrashSight(Context context) {
		LogWriter.writeLog("SGameGlobalActivity InitCrashSight.");
		CrashSightHelper.getInstance().initCrashsight(context, CrashSightHelper.ApplicationType.HOKGlobal);
	}
	
	public SGameGlobalTYActivity() {
		super.DelayStartUnit();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The stage is recorded first, and crash reporting starts before ZalvetraEx.onCreate so it
		// covers the base activity's own initialization.
		GameStageUtil.RecordActivityOnCreate(this, savedInstanceState);
	
		InitCrashSight(this);
		
        super.onCreate(savedInstanceState);
    }
}
