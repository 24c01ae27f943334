/*
 * Keeps a static list of live activities: an activity is added when created and removed when
 * destroyed, so the last entry is the newest activity still alive. getCurrentActivity returns that
 * entry, or UnityPlayer.currentActivity when the list is empty. The list fills only while this
 * object is registered for activity lifecycle callbacks, and the other callbacks do nothing.
 */
package com.tencent.weg.web.game.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.util.WebLog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GameActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "GameActivityManager";
    @SuppressLint("StaticFieldLeak")
    private static final List<Activity> mActivityStack = new ArrayList<>();

    @SuppressLint("StaticFieldLeak")
    public static Activity getCurrentActivity() {
        if (mActivityStack.isEmpty()) {
            return UnityPlayer.currentActivity;
        }
        // This is the most recently created live activity, which may not be the one in the
        // foreground.
        return mActivityStack.get(mActivityStack.size() - 1);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        mActivityStack.add(activity);
        WebLog.i(TAG, "onActivityCreated new activity is:" + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // remove(Object) drops the first matching entry and does nothing if the activity was never
        // added.
        mActivityStack.remove(activity);
        WebLog.i(TAG, "onActivityDestroyed activity is:" + activity.getClass().getName());
    }
}
