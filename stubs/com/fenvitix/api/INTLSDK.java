// Stand-in for the INTL SDK core's entry point (outside code, not in the tree): holds the game
// activity and the current one, loads the plugins' lifecycle observers by class name and hands
// them the activity's callbacks and each wake-up intent.
package com.fenvitix.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.interfaces.IWakeup;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.List;

public class INTLSDK {
    static final String[] OBSERVERS = {"Facebook", "Google", "GooglePGS", "Line", "QQ", "Twitter", "VK",
            "WeChat", "WhatsApp", "TikTok", "Firebase", "Scheme"};
    private static Activity sActivity;
    private static Activity sActivityCur;
    private static Application sApplication;
    private static final List<ILifeCycle> sObservers = new ArrayList<>();

    public static Activity getActivity() {
        return sActivity;
    }

    /** The activity a plugin shows its screens on: the one set last, else the game activity. */
    public static Activity getActivityCur() {
        return sActivityCur != null ? sActivityCur : sActivity;
    }

    public static void setActivityCur(Activity activity) {
        sActivityCur = activity;
    }

    public static synchronized void initialize(Activity activity) {
        if (activity == null) {
            INTLLog.e("INTLSDK.initialize: activity is null");
            return;
        }
        boolean first = sActivity == null;
        // The core is up: plugins may hand results to it from now on.
        com.fenvitix.foundation.NDKHelper.setSoLoadedFlag(true);
        sActivity = activity;
        if (first) {
            for (String name : OBSERVERS) {
                try {
                    Object o = Class.forName("com.fenvitix." + name + "LifeCycleObserver").getDeclaredConstructor().newInstance();
                    if (o instanceof ILifeCycle) {
                        sObservers.add((ILifeCycle) o);
                    }
                } catch (ClassNotFoundException e) {
                    INTLLog.d("no lifecycle observer for " + name);
                } catch (Exception e) {
                    INTLLog.e("lifecycle observer " + name + ": " + e);
                }
            }
            for (ILifeCycle o : observers()) {
                o.onCreate(null);
            }
        }
        if (activity.getApplication() != sApplication) {
            sApplication = activity.getApplication();
            sApplication.registerActivityLifecycleCallbacks(new Forwarder());
        }
        notifyReceiveIntent(activity.getIntent());
    }

    private static List<ILifeCycle> observers() {
        synchronized (INTLSDK.class) {
            return new ArrayList<>(sObservers);
        }
    }

    private static void notifyReceiveIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        for (ILifeCycle o : observers()) {
            if (o instanceof IWakeup) {
                ((IWakeup) o).notifyReceiveIntent(intent);
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle o : observers()) {
            o.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        for (ILifeCycle o : observers()) {
            o.onNewIntent(intent);
        }
        notifyReceiveIntent(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle o : observers()) {
            o.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Hands the game activity's own lifecycle to the observers. */
    private static class Forwarder implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == sActivity) for (ILifeCycle o : observers()) o.onStart();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == sActivity) for (ILifeCycle o : observers()) o.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == sActivity) for (ILifeCycle o : observers()) o.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == sActivity) for (ILifeCycle o : observers()) o.onStop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (activity == sActivity) for (ILifeCycle o : observers()) o.onSaveInstanceState(outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == sActivity) for (ILifeCycle o : observers()) o.onDestroy();
        }
    }
}
