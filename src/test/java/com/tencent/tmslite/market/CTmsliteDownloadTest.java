/*
 * Tests the store download bridge, which binds to the store app's service and reports results to
 * the game as Unity messages. When the service cannot be bound, bind, query and download all
 * return false and nothing is sent. When FakeStore is bound, the bridge reports the bind, a query
 * state and download progress, and then tells the game to install the version once the fake
 * reports the download as finished.
 */
package com.tencent.tmslite.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.tencent.tmsecurelite.base.ITmsConnection;
import com.tencent.tmsecurelite.base.TmsCallbackExStub;
import com.tencent.tmsecurelite.commom.ServiceManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CTmsliteDownloadTest {
    private Activity game;

    @Before public void setUp() {
        // Each test starts with a fresh game activity, and the second clear drops whatever
        // unBindService sent.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.sentMessages.clear();
        CTmsliteDownload.unBindService();
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Returns the payloads, index 2, of the messages sent to one method. The list is locked while
     * it is read because download reports are added from another thread.
     */
    private List<String> sent(String method) {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) if (m[1].equals(method)) out.add(m[2]);
        }
        return out;
    }

    @Test public void withoutStoreNothingIsQueried() {
        shadowOf(game.getApplication()).declareActionUnbindable(ServiceManager.ACTION_TMS_SERVICE); // no store app installed
        assertFalse(CTmsliteDownload.bindService());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("HandleMsgOnBindService").isEmpty());
        // Without a bound service, both calls return false at once.
        assertFalse(CTmsliteDownload.QueryState("com.example.game", "1.2"));
        assertFalse(CTmsliteDownload.Download("com.example.game", "1.2", 300));
    }

    /** A store service that lies among the tests alone: it reports a download that finishes on the second poll. */
    static class FakeStore extends Binder implements ITmsConnection {
        /**
         * Counts the download-state polls: polls 0 and 1 answer downloading, and every poll from
         * the third on answers finished.
         */
        int polls;
        /**
         * attachInterface makes queryLocalInterface return this object, so the client gets it
         * directly without a Binder transaction.
         */
        FakeStore() { attachInterface(this, DESCRIPTOR); }
        @Override public Binder asBinder() { return this; }
        @Override public int sendTmsCallback(int cmd, Bundle data, TmsCallbackExStub callback) {
            Bundle reply = new Bundle();
            reply.putString("key_pkg_name", data.getString("key_pkg_name"));
            // Only this command carries download details; any other command is answered with just
            // the package name.
            if (cmd == 917505) {
                int state = polls++ < 2 ? IDownload.STATE.STATE_DOWNLOADING : IDownload.STATE.STATE_FINISH;
                reply.putInt("key_download_state", state);
                // Progress is sent as a fraction and reported as a whole percent, so 0.457 becomes
                // 45 and 1 becomes 100.
                reply.putFloat("key_progress", state == IDownload.STATE.STATE_FINISH ? 1f : 0.457f);
                reply.putLong("key_apk_size", 1048576);
                reply.putLong("key_current_size", 479199);
            }
            Message msg = new Message();
            msg.setData(reply);
            // The reply goes through the callback before the method returns, so the caller sees it
            // synchronously.
            try { callback.onCallback(msg); } catch (Exception e) { throw new RuntimeException(e); }
            return 0;
        }
    }

    @Test public void downloadsThroughStoreAndTellsGameToInstall() throws Exception {
        // Robolectric answers a bind to this intent with FakeStore as the service binder.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                ServiceManager.getTmsIntent(14), new ComponentName("com.tencent.tmsecurelite", "Store"), new FakeStore());
        assertTrue(CTmsliteDownload.bindService());
        shadowOf(Looper.getMainLooper()).idle();
        // The bind result is sent only after the connection callback has run on the idled main
        // looper.
        assertEquals(List.of("1"), sent("HandleMsgOnBindService"));

        assertTrue(CTmsliteDownload.QueryState("com.example.game", "1.2"));
        assertEquals(List.of("4,45,1048576,479199"), sent("HandleMsgOnTmsQueryState"));

        assertTrue(CTmsliteDownload.Download("com.example.game", "1.2", 250));
        // The download polls in the background, so the test waits at most about 3 s (300 × 10 ms)
        // for the install notice.
        for (int i = 0; i < 300 && sent("HandleMsgOnNoticeInstallApk").isEmpty(); i++) Thread.sleep(10);
        assertEquals(List.of("1.2"), sent("HandleMsgOnNoticeInstallApk"));
        List<String> progress = sent("HandleMsgOnDownloadProcess");
        // The last progress report is the finished one at 100 percent, and the sizes are passed
        // through from the reply.
        assertEquals("2,100,1048576,479199", progress.get(progress.size() - 1));
    }
}
