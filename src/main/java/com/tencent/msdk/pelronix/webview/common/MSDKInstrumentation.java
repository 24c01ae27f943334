/*
 * Reports activity lifecycle events by extending Instrumentation. Each hook first calls the
 * superclass, so the activity's own lifecycle method runs. Then, for activities that pass the
 * class filter, it packs the arguments into a map, caches the map in MSDKPIXLifeCycleManager and
 * notifies the js library. The hooks share only mWatchActivity, which is set once in the
 * constructor, and every hook keeps the order super, filter, cache, notify. The manager is static,
 * so events from this class and from MSDKPIXActivityLifeCycleCallback end up in the same cache.
 */
package com.tencent.msdk.pelronix.webview.common;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.msdk.pelronix.webview.common.JSMessageDefine.LifeCycleMethod;

import java.util.HashMap;

public class MSDKInstrumentation extends Instrumentation {

    /**
     * Activity whose class decides which activities are reported; when it is null, nothing is
     * reported.
     */
    private Activity mWatchActivity;

    public MSDKInstrumentation(Activity activity) {
        mWatchActivity = activity;
    }

    /**
     * 没有被监听的Activity，或目标不是其类型的实例时，不分发生命周期
     *
     * @param target  目标Activity
     * @return 是否跳过生命周期分发
     */
    private boolean isInterceptDispatch(Activity target) {
        // isInstance also accepts subclasses: with a watched activity of class A, a target whose
        // class extends A is reported, while an unrelated activity is skipped.
        return mWatchActivity == null || !mWatchActivity.getClass().isInstance(target);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // The superclass call runs before the filter, so even activities that are filtered out
        // still get their normal lifecycle.
        super.callActivityOnCreate(activity, icicle);
        if (isInterceptDispatch(activity)) {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Intent extras are merged into a copy of the saved state so listeners get one
                // bundle. On duplicate keys the extra wins, because putAll overwrites.
                if (icicle != null) {
                    // Copying first leaves the framework's saved-state bundle unchanged. Example:
                    // saved {a=1} and extras {a=2, b=3} give {a=2, b=3}.
                    Bundle merged = new Bundle(icicle);
                    merged.putAll(bundle);
                    icicle = merged;
                } else {
                    // With no saved state, the extras bundle itself is passed on rather than a
                    // copy.
                    icicle = bundle;
                }
            }
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        data.put("bundle", icicle);
        LifeCycleMethod method = LifeCycleMethod.onActivityCreated;
        // The data is cached before the notify because the js side reads values back through
        // getParameterObject; if the library has not loaded yet, the cache keeps them until it
        // does.
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        if (isInterceptDispatch(activity)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        LifeCycleMethod method = LifeCycleMethod.onActivityDestroyed;
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        if (isInterceptDispatch(activity)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        LifeCycleMethod method = LifeCycleMethod.onActivityPaused;
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        if (isInterceptDispatch(activity)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        LifeCycleMethod method = LifeCycleMethod.onActivityResumed;
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        super.callActivityOnSaveInstanceState(activity, outState);
        if (isInterceptDispatch(activity)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        // outState is passed after the superclass has filled it, so listeners see the values the
        // activity saved.
        data.put("bundle", outState);
        LifeCycleMethod method = LifeCycleMethod.onActivitySaveInstanceState;
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        if (isInterceptDispatch(activity)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        LifeCycleMethod method = LifeCycleMethod.onActivityStarted;
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        if (isInterceptDispatch(activity)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        LifeCycleMethod method = LifeCycleMethod.onActivityStopped;
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }
}
