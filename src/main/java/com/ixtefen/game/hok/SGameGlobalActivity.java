package com.ixtefen.game.hok;

import android.os.Bundle;

import com.welvatix.Common.ZalvetraEx;
import com.welvatix.Helper.CrashSightHelper;

public class SGameGlobalActivity extends ZalvetraEx {
    public SGameGlobalActivity()
    {
        // Called in the constructor so it is in place before ZalvetraEx.onCreate runs.
        super.DelayStartUnit();//Notice:change start unity frame
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//DO NOT CHANGE THIS LINE
        // Crash reporting starts only after the base onCreate has returned.
        CrashSightHelper.getInstance().initCrashsight(this, CrashSightHelper.ApplicationType.GarenaVT);
    }
}
