/*
 * Launches the manifest's launcher activity in a fresh process and registers Observer with
 * GCloudAppLifecycle by class name. It then drives pause, stop, restart and resume, and checks
 * that the observer saw each callback once, in that order. Observer only appends to the static
 * calls list, which is cleared after registration so that only the driven transitions are
 * compared.
 */
package com.tornenor.module_umi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher activity passes its lifecycle on to GCloud's observers. */
@RunWith(RobolectricTestRunner.class)
public class GCloudLifecycleTest {
    /**
     * Static because Observer is handed over by class name only, so the test never holds its
     * instances; they record here instead.
     */
    public static final List<String> calls = new ArrayList<>();

    public static class Observer {
        public void onPause() { calls.add("onPause"); }
        public void onStop() { calls.add("onStop"); }
        public void onRestart() { calls.add("onRestart"); }
        public void onStart() { calls.add("onStart"); }
        public void onResume() { calls.add("onResume"); }
    }

    @Test
    public void lifecycleReachesGCloudObservers() throws Exception {
        LauncherRun.newProcess();
        ActivityController<Activity> c = LauncherRun.launch();
        GCloudAppLifecycle.Instance.addObserverByName(Observer.class.getName());
        calls.clear();
        c.pause().stop().restart().resume(); // restart() runs onStart too
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), calls);
    }
}
