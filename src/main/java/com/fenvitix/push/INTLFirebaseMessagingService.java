/*
 * Receives FCM messages and new tokens for the app. Messages are first filtered by sent time
 * through a static list shared by all instances; a message that passes, and every new token, then
 * goes to the superclass. If the native library is loaded, the message becomes an INTLPushResult
 * with a JSON title and body string and the data map as extra JSON, sent through
 * IT.onPluginRetCallback with 402. onPushHandled sends the same kind of result for a notification
 * the caller supplies, and new tokens also go to PushTokenManager.
 */
package com.fenvitix.push;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

import umi.update.android.bg_updater_fcm_receiver;

import java.util.ArrayList;

/** The app's one FCM service: its super hands each message on to the background updater's trigger. */
public class INTLFirebaseMessagingService extends bg_updater_fcm_receiver {

    /**
     * Static, so the seen sent times outlive any one service instance. They are stored boxed, so
     * contains and remove compare by value.
     */
    private static ArrayList<Long> alreadyNotifiedTimestamps = new ArrayList<>();

    // A sent time seen for the second time is reported as duplicate and forgotten
    private boolean isDuplicate(long sentTime) {
        if (alreadyNotifiedTimestamps.contains(sentTime)) {
            alreadyNotifiedTimestamps.remove(sentTime);
            return true;
        } else {
            alreadyNotifiedTimestamps.add(sentTime);
            return false;
        }
    }

    /**
     * This reply gets a fresh id from IT.createSequenceId(), while onMessageReceived passes an
     * empty one, and the type comes from the caller.
     */
    public static void onPushHandled(String notification_, int type_, String extra_json_) {
        INTLLog.d("FirebasePushReceiver onPushHandled,  content : " + notification_);
        INTLPushResult result = new INTLPushResult(0);
        result.type_ = type_;
        result.method_id_ = 407;
        result.notification_ = notification_;
        result.extra_json_ = extra_json_;
        IT.onPluginRetCallback(402, result, IT.createSequenceId());
    }

    @Override
    public void handleIntent(@NonNull Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        long sentTime = remoteMessage.getSentTime();
        // The check runs before super.onMessageReceived, so a dropped duplicate is not passed on
        // either. For example, three messages sent at time 1000 count as new, then duplicate, then
        // new again.
        if(isDuplicate(sentTime)) {
            INTLLog.w("INTLFirebaseMessagingService onMessageReceived duplicate sentTime = " + sentTime);
            return;
        }

        super.onMessageReceived(remoteMessage);
        try {
            // Without the native library no reply is sent, though super has already handled the
            // message.
            if(!NDKHelper.checkSOLoaded()) {
                return;
            }

            INTLPushResult result = new INTLPushResult(0);
            result.method_id_ = 407;
            RemoteMessage.Notification rn = remoteMessage.getNotification();
            // A data-only message has no notification part: title and body stay empty.
            String title = rn == null ? null : rn.getTitle();
            String body = rn == null ? null : rn.getBody();
            result.notification_ = "{\"title\":" + JSONObject.quote(title) + ", \"body\":" + JSONObject.quote(body) + "}";
            result.type_ = INTLPushType.REMOTE_NOTIFICATION_FOREGROUND.getValue();
            // extra_json_ is set only for a non-empty data map; otherwise it keeps the value
            // INTLPushResult gives it.
            if(remoteMessage.getData().size() > 0) {
                result.extra_json_= new JSONObject(remoteMessage.getData()).toString();
            }

            INTLLog.i("INTLFirebaseMessagingService onMessageReceived success sentTime = " + sentTime + "; " + result);
            IT.onPluginRetCallback(402, result, "");
        } catch (Exception e) {
            INTLLog.e("INTLFirebaseMessagingService onMessageReceived Exception:" + e.getMessage());
        }
    }

    /**
     * Called with a new FCM token; hands it to PushTokenManager.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        INTLLog.i("INTLFirebaseMessagingService onNewToken " + token);
        PushTokenManager.getInstance().refreshToken(token);
    }
}
