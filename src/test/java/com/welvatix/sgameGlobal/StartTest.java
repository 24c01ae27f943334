/*
 * Checks a cold start: the application object is GameApplication, the launcher activity is
 * SGameGlobalActivity, its background view is shown at once, and the tips text reads "Loading..."
 * once polling sees it.
 */
package com.welvatix.sgameGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornenor.module_umi.LauncherRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityStartsAndShowsTheLauncher() throws Exception {
        LauncherRun.newProcess();
        Activity activity = LauncherRun.launch().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals(SGameGlobalActivity.class, activity.getClass());
        // The launcher's first screen: its background and, once the tasks end, the loading tips.
        View background = activity.findViewById(com.tornenor.module_umi.R.id.backgroundImg);
        assertNotNull(background);
        assertTrue(background.isShown());
        // waitFor returns whether the condition came true, which the assertion requires. The view
        // is looked up again on each try because it may not exist yet.
        assertTrue(LauncherRun.waitFor(() -> {
            TextView tips = activity.findViewById(com.tornenor.module_umi.R.id.tipsText);
            return tips != null && "Loading...".contentEquals(tips.getText());
        }));
    }
}
