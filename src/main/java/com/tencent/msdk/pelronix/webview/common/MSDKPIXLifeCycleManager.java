/*
 * Keeps the latest arguments of each lifecycle event in one static ordered map and tells the js
 * library about events by their numeric value; the library then pulls the arguments back by key.
 * Events arrive from the activity hooks through cacheMethod and notifyLifeCycleEvent, and from the
 * exec methods that MSDKPlatform forwards. Before the library loads, notifications are dropped but
 * the cache keeps the data, and the listener in the static block replays every cached method once
 * loading completes. initialize must run before any caching, because it creates the map.
 */
package com.tencent.msdk.pelronix.webview.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.msdk.pelronix.webview.common.JSMessageDefine.LifeCycleMethod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MSDKPIXLifeCycleManager {
    public static MSDKPIXActivityLifeCycleCallback mMSDKPIXActivityLifeCycleCallback;

    private static final String LIFECYCLE_TAG = "LifeCycle";
    /**
     * Ordered by first insertion: putting an existing method again replaces its map but keeps its
     * place. Example: paused, resumed, paused leaves two entries, with the second paused map
     * first.
     */
    private static LinkedHashMap<LifeCycleMethod, HashMap> mCachingMethods;
    private static ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private static Lock mReadLock = mLock.readLock();
    private static Lock mWriteLock = mLock.writeLock();

    static {
        // Registered when the class loads. If the library has already loaded, the listener runs
        // immediately, when the map may not exist yet and there is nothing to replay.
        MSDKPIXInit.registerLibLoadListener(new MSDKPIXInit.LibLoadListener() {
            @Override
            public void onLibLoaded() {
                // Hands on what was cached before the library loaded.
                if (mCachingMethods == null) {
                    return;
                }
                mWriteLock.lock();
                // The keys are copied under the lock so the loop does not walk the live map, which
                // notifications can change through cacheMethod or removeParams.
                ArrayList<LifeCycleMethod> cached = new ArrayList<>(mCachingMethods.keySet());
                mWriteLock.unlock();
                for (LifeCycleMethod method : cached) {
                    notifyLifeCycleEvent(method);
                }
            }
        });
    }

    /**
     * 初始化方法，
     * 无论尝试调用多少次，只进行一次注册。
     */
    public void initialize(Activity rootAc) {
        // The callback field is static, so further calls, even on another manager, register
        // nothing more; the map is likewise created only once and kept across calls.
        if (mMSDKPIXActivityLifeCycleCallback == null) {
            mMSDKPIXActivityLifeCycleCallback = new MSDKPIXActivityLifeCycleCallback();
            rootAc.getApplication().registerActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
        }
        mWriteLock.lock();
        if (mCachingMethods == null) {
            mCachingMethods = new LinkedHashMap<>();
        }
        mWriteLock.unlock();
    }

    public void execOnNewIntent(Intent intent) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("intent", intent);
        LifeCycleMethod method = LifeCycleMethod.onNewIntent;
        cacheMethod(method,data);
        notifyLifeCycleEvent(method);
        // The same intent is cached twice, under onNewIntent and under onReceiveIntent, and each
        // gets its own notify.
        didReceiveIntent(intent);
    }

    public void execOnCreate(Intent intent) {
        if (intent != null) {
            intent.getExtras();
        } else {
            Log.e(LIFECYCLE_TAG, "exec on create Intent is null");
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("intent", intent);
        LifeCycleMethod method = LifeCycleMethod.onCreate;
        cacheMethod(method,data);
        notifyLifeCycleEvent(method);
        didReceiveIntent(intent);
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("requestCode", requestCode);
        info.put("resultCode", resultCode);
        info.put("intent", data);
        LifeCycleMethod method = LifeCycleMethod.onActivityResult;
        cacheMethod(method,info);
        notifyLifeCycleEvent(method);
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("requestCode", requestCode);
        // The arrays become lists of boxed values. Example: grantResults {0, -1} becomes [0, -1].
        ArrayList<String> permissionList = new ArrayList<String>(Arrays.asList(permissions));
        ArrayList<Integer> grantResultList = new ArrayList<>(grantResults.length);
        for (int i : grantResults) {
            grantResultList.add(i);
        }
        data.put("permissions", permissionList);
        data.put("grantResults", grantResultList);
        LifeCycleMethod method = LifeCycleMethod.onRequestPermissionsResult;
        cacheMethod(method, data);
        notifyLifeCycleEvent(method);
    }

    public static void cacheMethod(LifeCycleMethod method, HashMap data) {
        mWriteLock.lock();
        // Replaces any map already cached for this method.
        mCachingMethods.put(method, data);
        mWriteLock.unlock();
    }

    /**
     * Until the js library has loaded, events stay cached and are handed on when it loads.
     */
    public static void notifyLifeCycleEvent(LifeCycleMethod method) {
        if (!MSDKPIXInit.isLoadLibDone()) {
            return;
        }
        // The native side receives only the numeric value and reads the arguments with
        // getParameterObject.
        onLifeCycleEvent(method.getValue());
    }

    // The js library takes the event and reads its parameters through getParameterObject.
    private static native void onLifeCycleEvent(long method);

    /**
     * Takes the entry whose method's value is methodValue and removes the key. Each parameter can
     * be fetched only once, and a second call returns null. A null value counts as absent.
     */
    public static Object getParameterObject(String key, long methodValue) {
        mWriteLock.lock();
        // Only the first matching map that holds a non-null value for key gives it up; the loop
        // moves on when a matching map lacks the key.
        for (LifeCycleMethod method : mCachingMethods.keySet()) {
            if (method.getValue() == methodValue) {
                HashMap map = mCachingMethods.get(method);
                if (map.get(key) != null) {
                    Object value = map.get(key);
                    map.remove(key);
                    mWriteLock.unlock();
                    return value;
                }
            }
        }
        // Reached when no entry matches or the key has already been taken.
        mWriteLock.unlock();
        return null;
    }

    /**
     * Drops every cached entry whose method's value is methodValue.
     */
    public static void removeParams(long methodValue) {
        mWriteLock.lock();
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // entry set.
        Iterator<Map.Entry<LifeCycleMethod, HashMap>> iterator = mCachingMethods.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<LifeCycleMethod, HashMap> entry = iterator.next();
            if (entry.getKey().getValue() == methodValue) {
                iterator.remove();
            }
        }
        mWriteLock.unlock();
    }

    public static long getParameterLong(String key, long methodValue) {
        // The stored value must be an Integer, as the int requestCode and resultCode are boxed
        // when they are put; the cast then widens it to long.
        return (Integer) getParameterObject(key, methodValue);
    }

    private void didReceiveIntent(Intent intent) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("intent", intent);
        LifeCycleMethod method = LifeCycleMethod.onReceiveIntent;
        cacheMethod(method, data);
        notifyLifeCycleEvent(method);
    }

    private void replaceInstrumentation(Activity rootAc) {
        MSDKInstrumentation instrumentation = new MSDKInstrumentation(rootAc);
        setFieldValue(rootAc, instrumentation);

        try {
            //Step2, replace mInstrumentation of ActivityThread
            // Get currentActivityThread from ActivityThread
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null);
            // Get mInstrumentation field from ActivityThread
            Field activityThread_mInstrumentationMemberField = activityThreadClass.getDeclaredField("mInstrumentation");
            activityThread_mInstrumentationMemberField.setAccessible(true);
            // Replace mInstrumentation field
            activityThread_mInstrumentationMemberField.set(activityThread, instrumentation);
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, "Lifecycle replaceInstrumentation" + e.getMessage());
        }
    }

    private void setFieldValue(Object activity, Object fieldValue) {
        try {
            Field instrumentationField = getDeclaredField(activity);
            if (instrumentationField != null) {
                instrumentationField.setAccessible(true);
                instrumentationField.set(activity, fieldValue);
            } else {
                Log.e(LIFECYCLE_TAG, "unknown error occur while getDeclaredField");
            }
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, e.getMessage());
        }
    }

    // 沿继承链向上查找mInstrumentation字段
    private Field getDeclaredField(Object activity) {
        Field declaredField = null;
        Class<?> cls = activity.getClass();
        while (cls != Object.class) {// 一层层往上遍历
            try {
                declaredField = cls.getDeclaredField("mInstrumentation");
                return declaredField;
            } catch (Exception e) {
                // do nothing
            }

            cls = cls.getSuperclass();
        }
        return null;
    }
}
