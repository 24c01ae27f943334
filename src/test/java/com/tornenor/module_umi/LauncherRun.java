package com.tornenor.module_umi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tornenor.module_umi.Tasks.TaskFactory;
import com.tornenor.module_umi.Tasks.UMITaskConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helper: launches the manifest's launcher activity as Android does and runs the main looper. */
public class LauncherRun {
    private static final java.util.List<ActivityController<Activity>> started = new java.util.ArrayList<>();

    /** The launcher's caches live for the process; each test starts a fresh process. */
    public static void newProcess() throws Exception {
        for (ActivityController<Activity> c : started) {
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (IllegalStateException windowOfAnEarlierTest) {
                // onDestroy has run; only the window of an earlier test's looper can't be removed
            }
        }
        started.clear();
        for (Object[] f : new Object[][] {{TaskFactory.class, "sCachedHasUnzipTask"}, {UMITaskConfig.class, "instance"},
                {com.tornenor.module_umi.UI.Manager.AtmosphereManager.class, "instance"},
                {com.welvatix.Utils.SystemUtil.class, "singleton"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c;
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The host's clock stands still in the app's packages: count real sleeps instead.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
