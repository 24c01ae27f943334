/* Stand-in for the CrashSight SDK's Unity platform (not served by any registry): the activity is Unity's current one. */
package com.uqm.crashsight.core.api;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class CrashSightPlatform {
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
}
