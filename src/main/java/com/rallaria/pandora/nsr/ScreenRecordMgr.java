package com.rallaria.pandora.nsr;

import android.app.Activity;

import app.media.codec.ScreenRecordManager;

/**
 * The recorder chosen in high-performance mode (switch 100021, API 27 and up). It records through
 * the same MediaCodec pipeline as ScreenRecordManager.
 */
public class ScreenRecordMgr extends ScreenRecordManager {
    public ScreenRecordMgr(Activity activity) {
        super(activity);
    }
}
