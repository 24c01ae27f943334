/*
 * Reports activity lifecycle events received through Application callbacks to the js library,
 * using the same cache-then-notify path as MSDKInstrumentation. Unlike that class, it keeps no
 * field: the filter reads MSDKPlatform.getActivity() on every event. As a result, events are
 * reported only while a root activity is cached, and only for activities of its class or a
 * subclass.
 */
package com.tencent.msdk.pelronix.webview.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.msdk.pelronix.webview.common.JSMessageDefine.LifeCycleMethod;

import java.util.HashMap;

public class MSDKPIXActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * 没有缓存的Activity，或目标不是其类型的实例时，不分发生命周期
     *
     * @param target  目标Activity
     * @return 是否跳过生命周期分发
     */
    private boolean isInterceptDispatch(Activity target) {
        // Because the cached activity is read on each call, releaseActivity or a new root activity
        // changes the filtering at once, without registering this callback again.
        return MSDKPlatform.getActivity() == null || !MSDKPlatform.getActivity().getClass().isInstance(target);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle icicle) {
        if (isInterceptDispatch(activity)) {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Intent extras are merged into a copy of the saved state. On duplicate keys the
                // extra overwrites the saved value.
                if (icicle != null) {
                    // Copying first leaves the framework's bundle untouched. Example: saved {a=1}
                    // and extras {a=2, b=3} give {a=2, b=3}.
                    Bundle merged = new Bundle(icicle);
                    merged.putAll(bundle);
                    icicle = merged;
                } else {
                    //如果也是null，就不用在移动数据了
                    icicle = bundle;
                }
            }
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        data.put("bundle", icicle);
        LifeCycleMethod method = LifeCycleMethod.onActivityCreated;
        // Caching comes before notification so the js side can fetch the activity and bundle
        // through getParameterObject, and so an event raised before the library loads is still
        // there when it does.
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isInterceptDispatch(activity)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        LifeCycleMethod method = LifeCycleMethod.onActivityDestroyed;
        // Only the latest map is kept for each method: caching replaces any earlier entry under
        // the same key.
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void onActivityPaused(Activity activity) {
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
    public void onActivityResumed(Activity activity) {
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
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (isInterceptDispatch(activity)) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("activity", activity);
        // bundle is the outState object the activity has just filled.
        data.put("bundle", bundle);
        LifeCycleMethod method = LifeCycleMethod.onActivitySaveInstanceState;
        MSDKPIXLifeCycleManager.cacheMethod(method, data);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(method);
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
    public void onActivityStopped(Activity activity) {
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
