/*
 * Robolectric test of INTLFirebaseMessagingService.onMessageReceived with messages built from raw
 * bundles. It checks that the notification title and body and the data entries reach the game as
 * JSON under 402. It also checks that a second message with the same sent time adds no result,
 * while a message with a new sent time is delivered.
 */
package com.fenvitix.push;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.tools.IT;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class INTLFirebaseMessagingServiceTest {
    /**
     * google.sent_time sets the send time that is used to tell repeats apart, and level becomes a
     * data entry. The gcm.n keys add a notification with title T and body B.
     */
    private static RemoteMessage message(long sentTime, boolean withNotification) {
        Bundle b = new Bundle();
        b.putLong("google.sent_time", sentTime);
        b.putString("level", "7");
        if (withNotification) {
            b.putString("gcm.n.e", "1");
            b.putString("gcm.n.title", "T");
            b.putString("gcm.n.body", "B");
        }
        return new RemoteMessage(b);
    }

    @Test
    public void foregroundMessageReachesTheGameOnceAsJson() {
        start();
        INTLFirebaseMessagingService service = new INTLFirebaseMessagingService();
        service.onMessageReceived(message(1000L, true));
        INTLPushResult r = (INTLPushResult) last(402);
        assertEquals("{\"title\":\"T\", \"body\":\"B\"}", r.notification_);
        assertEquals("{\"level\":\"7\"}", r.extra_json_);
        // A second message with sent time 1000 adds nothing, so IT.results keeps exactly one
        // entry.
        service.onMessageReceived(message(1000L, true));
        assertEquals(1, IT.results.size());
        // A message with a later sent time and no notification is delivered, and its extra JSON
        // still holds level 7.
        service.onMessageReceived(message(2000L, false));
        assertEquals("{\"level\":\"7\"}", last(402).extra_json_);
    }
}
