/*
 * Turns an incoming intent into a push-click report. notifyReceiveIntent checks the intent's
 * extras for a message-id key or "notification_content" and only then calls onPushHand. onPushHand
 * copies every extra into a JSON object, reads the content and background type from it, and hands
 * the title, the type and the JSON text to INTLFirebaseMessagingService.onPushHandled. The
 * remaining lifecycle callbacks do nothing.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.interfaces.IWakeup;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.push.INTLFirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseLifeCycleObserver implements ILifeCycle, IWakeup {
    /**
     * An extras key whose presence marks the intent as coming from a push message.
     */
    public static final String FROM_PUSH_KEY = "google.message_id";
    public static final String LOCAL_FROM_ONNEWINTENT = "from_onnewintent";
    public static final String LOCAL_FROM_START = "from_start";

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void notifyReceiveIntent(Intent intent) {
        if (intent != null) {
            INTLLog.i(" FirebaseLifeCycleObserver notifyReceiveIntent");
            Bundle bundle = intent.getExtras();
            // Either key is enough; an intent with neither key, or with no extras at all, is
            // ignored without a log entry.
            if (bundle != null
                    && (bundle.containsKey(FROM_PUSH_KEY) || bundle.containsKey("notification_content"))) {
                onPushHand(intent);
            }
        } else {
            INTLLog.e(" intent with null bundle");
        }
    }

    private void onPushHand(Intent intent) {
        if (intent != null) {
            INTLLog.d(" FirebaseLifeCycleObserver onPushHand");
        } else {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            INTLLog.e(" intent with null bundle");
            return;
        }


        // A JSONException stops the copy at the failing key, so extraJson keeps only the keys
        // copied before it and processing goes on with that partial object.
        JSONObject extraJson = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                extraJson.put(key, bundle.get(key));
            }
        } catch (JSONException e) {
            INTLLog.e(" onPushHand build extraJson exception : " + e.getMessage());
        }
        int type = -1;
        String title = null;
        // Both reads share one try block: if "notification_content" is missing, getString throws
        // before the type is read, so title stays null and type stays -1.
        try {
            title = extraJson.getString("notification_content");
            type = extraJson.getInt("notification_background_type");
        } catch (JSONException e) {
            INTLLog.e("get type extraJson exception : " + e.getMessage());
        }

        // Both 0 and the -1 default (missing or unreadable type) become the
        // remote-notification-click value; for example, extras holding only a message id give a
        // null title and the click type.
        if (type == 0 || type == -1) {
            type = INTLPushType.REMOTE_NOTIFICATION_ClICK.getValue();
        }

        INTLFirebaseMessagingService.onPushHandled(title, type, extraJson.toString());

    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void onNewIntent(Intent intent) {

    }


}
