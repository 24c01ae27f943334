/*
 * Stand-in for the GCloud SDK's lifecycle dispatcher (com.gcore.gcloud.plugin.GCloudAppLifecycle; not
 * served by any registry). Observers are named by class; each lifecycle call is passed on to the
 * observers' method of the same name and parameters, where they have one. No GCloud core runs.
 */
package com.gcore.gcloud.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<Object> observers = new CopyOnWriteArrayList<>();

    public void addObserverByName(String className) {
        for (Object o : observers) {
            if (o.getClass().getName().equals(className)) {
                return;
            }
        }
        try {
            observers.add(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            Log.w("GCloudAppLifecycle", "observer " + className + " not available: " + e);
        }
    }

    private void dispatch(String name, Class<?>[] types, Object... args) {
        for (Object o : observers) {
            try {
                Method m = o.getClass().getMethod(name, types);
                m.invoke(o, args);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                Log.w("GCloudAppLifecycle", name + " failed in " + o.getClass().getName() + ": " + e.getCause());
            }
        }
    }

    public void onCreate(Context context) {
        dispatch("onCreate", new Class<?>[] {Context.class}, context);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dispatch("onCreate", new Class<?>[] {Activity.class, Bundle.class}, activity, savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", new Class<?>[] {int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        dispatch("onNewIntent", new Class<?>[] {Intent.class}, intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", new Class<?>[] {int.class, String[].class, int[].class}, requestCode, permissions, grantResults);
    }

    public void onStart() {
        dispatch("onStart", new Class<?>[0]);
    }

    public void onRestart() {
        dispatch("onRestart", new Class<?>[0]);
    }

    public void onResume() {
        dispatch("onResume", new Class<?>[0]);
    }

    public void onPause() {
        dispatch("onPause", new Class<?>[0]);
    }

    public void onStop() {
        dispatch("onStop", new Class<?>[0]);
    }

    public void onDestroy() {
        dispatch("onDestroy", new Class<?>[0]);
    }
}
