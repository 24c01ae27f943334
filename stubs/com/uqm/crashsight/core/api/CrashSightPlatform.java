/*
 * Stand-in for the CrashSight SDK's Unity platform (not served by any registry): the activity is Unity's current one;
 * before Unity has one (the game activity's onCreate, the updater's job) it is the process's application.
 */
package com.uqm.crashsight.core.api;

import android.app.ActivityThread;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class CrashSightPlatform {
    public static Context getActivity() {
        return UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : ActivityThread.currentApplication();
    }
}
