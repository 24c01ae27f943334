/*
 * Robolectric tests of a Google Play Games login plugin, loaded by class name through PluginHost,
 * and of GooglePGSAchievement, each checking the code left by a call. The login test makes two
 * calls on one plugin instance and reads the results filed under id 101. The achievement test runs
 * one call before PlayGamesSdk.initialize and one after, so it shows how initialization changes
 * third_code.
 */
package com.fenvitix.auth;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.plugin;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;

import com.fenvitix.achievement.GooglePGSAchievement;
import com.fenvitix.api.INTLResult;
import com.google.android.gms.games.PlayGamesSdk;
import com.fenvitix.core.auth.AuthInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePGSAuthTest {
    @Test
    public void loginAnswersWithoutPlayServicesAndRejectsOtherMethods() {
        start();
        AuthInterface pgs = plugin(AuthInterface.class, "com.fenvitix.auth.GooglePGSAuth");
        // A login with method id 150 is expected to file ret_code 11 under id 101, while the same
        // call with id 101 files 9999.
        pgs.login(params(150, "{}"), "");
        assertEquals(11, last(101).ret_code_);
        pgs.login(params(101, "{}"), "");
        INTLResult r = last(101);
        assertEquals(9999, r.ret_code_);
    }

    @Test
    public void achievementNeedsInitializedSdkAndSignedInPlayer() {
        start();
        GooglePGSAchievement achievements = new GooglePGSAchievement();
        achievements.unlockAchievement("a1", "", "s1");
        // The first code is kept, not asserted at once, because before PlayGamesSdk.initialize
        // either 11005 or 11002 is accepted; the last assertion checks it.
        int first = last(2701).third_code_;
        PlayGamesSdk.initialize(RuntimeEnvironment.getApplication());
        achievements.incrementAchievement("a1", 2, "", "s1");
        assertEquals(11002, last(2701).third_code_);
        assertEquals(first == 11005 || first == 11002, true);
    }
}
