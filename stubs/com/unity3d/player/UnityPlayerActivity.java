/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (not served by any registry). It is a
 * FragmentActivity, since the launcher adds its fragments to it, and holds the engine view in mUnityPlayer,
 * which the game activity creates. No engine runs.
 */
package com.unity3d.player;

import androidx.fragment.app.FragmentActivity;

public class UnityPlayerActivity extends FragmentActivity {
    protected UnityPlayer mUnityPlayer;
}
