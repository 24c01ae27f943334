/*
 * Static entry point that holds the root activity, an optional current activity and one lifecycle
 * manager. initialize caches the root activity, sets up the manager and emits onCreate with the
 * activity's intent. The forwarding methods pass results, new intents and permission results to
 * the manager, and drop them while no manager exists. releaseActivity undoes all of this by
 * unregistering the callbacks and clearing the three references.
 */
package com.tencent.msdk.pelronix.webview.common;

import android.app.Activity;
import android.content.Intent;

public class MSDKPlatform {
    public static long param = 0;

    public static MSDKPIXLifeCycleManager mMSDKPIXLifeCycleManager;
    private static volatile Activity mActivityCached;
    private static Activity mActivityCur;
    public  static Activity getActivity() {
        return mActivityCached;
    }
    /**
     * Falls back to the root activity while no current activity has been set.
     */
    public  static Activity getActivityCur() {
        if (mActivityCur == null) {
            return mActivityCached;
        }
      return mActivityCur;
    }

    public static boolean initialize(Activity rootAc) {
        registerMSDKLifeCycle(rootAc);
        return true;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mMSDKPIXLifeCycleManager == null) {
            return;
        }
        mMSDKPIXLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent data) {
        if (mMSDKPIXLifeCycleManager == null) {
            return;
        }
        mMSDKPIXLifeCycleManager.execOnNewIntent(data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mMSDKPIXLifeCycleManager == null) {
            return;
        }
        mMSDKPIXLifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void registerMSDKLifeCycle(Activity rootAc) {
        if (rootAc == null) {
            return;
        }

        // Registering the same activity again returns here, so onCreate is not emitted twice; a
        // different activity replaces the cached one and emits onCreate again.
        if (rootAc == mActivityCached) {
            return;
        }

        mActivityCached = rootAc;

        if (mMSDKPIXLifeCycleManager == null) {
            mMSDKPIXLifeCycleManager = new MSDKPIXLifeCycleManager();
        }

        mMSDKPIXLifeCycleManager.initialize(rootAc);
        Intent data = mActivityCached.getIntent();
        mMSDKPIXLifeCycleManager.execOnCreate(data);
    }

    public static void setActivityCur(Activity activity){
        mActivityCur = activity;
    }


    public static void releaseActivity() {
        if (MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback != null) {
            // The root activity is read before it is cleared below, because its application is
            // needed to unregister the callbacks.
            Activity rootAc = getActivity();
            if (rootAc != null) {
                rootAc.getApplication().unregisterActivityLifecycleCallbacks(MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback);
            }
            MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback = null;
        }
        if (mActivityCached != null) {
            mActivityCached = null;
        }
        if (mActivityCur != null) {
            mActivityCur = null;
        }
        if (mMSDKPIXLifeCycleManager != null) {
            mMSDKPIXLifeCycleManager = null;
        }
    }
}
