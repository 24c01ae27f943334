/*
 * Implements the push plugin interface on top of Firebase Cloud Messaging. Each public operation
 * takes INTLBaseParams and reports its outcome through IT.onPluginRetCallback with 401 and the
 * caller's seq_id_, with method_id_ copied into the result. Most operations send that reply from
 * an asynchronous Task listener. Topic subscribe and unsubscribe first pass through
 * isGooglePlayServiceAvailable, which sends the error reply itself on a Play services error.
 * registerPush and unregisterPush call Firebase directly. Construction alone already fetches a
 * token and forwards it to PushTokenManager, independently of registerPush.
 */
package com.fenvitix.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FirebasePush implements PushInterface {

    private static final String INTL_LABEL = "INTL";

    /**
     * Construction has side effects: it starts an asynchronous token fetch and reports the plugin
     * name and versions to IT.
     */
    public FirebasePush() {
        INTLLog.i("constructor");
        initFirebase();

        IT.reportPlugin("INTLFirebase", "1.17.14.325", "Firebase", "20.4.2", "");
    }

    private void initFirebase() {

        INTLLog.i("init");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed fetch here is dropped without a log; only a successful token
                        // reaches PushTokenManager.
                        if (task.isSuccessful()) {
                            INTLLog.i("FirebaseInstanceId token = " + task.getResult());
                            PushTokenManager.getInstance().refreshToken(task.getResult());
                        }
                    }
                });
    }

    @Override
    public void addLocalNotification(INTLBaseParams params, INTLLocalNotification localNotification) {
        INTLLog.i("[" + params.seq_id_ + "] entry, localNotification : " + localNotification);
        // Nothing is scheduled. The method at once answers with the fixed result (7, -1, empty
        // message), stamped with the caller's method id.
        INTLResult res = new INTLResult(7, -1, "");
        res.method_id_ = params.method_id_;
        IT.onPluginRetCallback(401, res, params.seq_id_);
    }

    @Override
    public void clearLocalNotifications(INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] entry");
        // This is the same fixed reply as addLocalNotification, and nothing is cleared.
        INTLResult res = new INTLResult(7, -1, "");
        res.method_id_ = params.method_id_;
        IT.onPluginRetCallback(401, res, params.seq_id_);
    }

    @Override
    public void deleteTag(INTLBaseParams params, String key) {
        INTLLog.i(" [ " + params.seq_id_ + " ] entry, tag : " + key);
        // On a Play services error the check has already sent the 9999 reply, so this method
        // returns without replying a second time.
        if (!isGooglePlayServiceAvailable(params)) {
            return;
        }

        // The tag is used as an FCM topic name. The reply is sent only when the Task completes, on
        // success or failure.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(key)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            INTLLog.i(" [ " + params.seq_id_ + " ] unsubscribeFromTopic success");
                            INTLResult res = new INTLResult(params.method_id_, 0);
                            IT.onPluginRetCallback(401, res, params.seq_id_);
                        } else {
                            Exception e = task.getException();
                            String msg = "";
                            if (null != e) {
                                msg = e.getMessage();
                            }
                            INTLLog.i(" [ " + params.seq_id_ + " ] unsubscribeFromTopic failed " + msg);
                            // A failure uses code 9999 and, when an exception is present, its
                            // message in third_msg_. Success above uses code 0.
                            INTLResult res = new INTLResult(params.method_id_, 9999);
                            if (null != e) {
                                res.third_msg_ = e.getMessage();
                            }
                            IT.onPluginRetCallback(401, res, params.seq_id_);
                        }
                    }
                });
    }

    /**
     * Returns true only when an activity exists and Play services report status 0 (success). With
     * no activity it logs and returns false without sending a reply. With a nonzero status it
     * sends a 9999 reply carrying that status in third_code_, then returns false.
     */
    public boolean isGooglePlayServiceAvailable(final INTLBaseParams params) {
        Context context = INTLSDK.getActivity();
        if (context == null) {
            INTLLog.e("[" + params.seq_id_ + "] INTLSDK.getActivity() is null");
            return false;
        }
        // Availability is checked against the application context of the current activity.
        int code = GoogleApiAvailabilityLight.getInstance()
                .isGooglePlayServicesAvailable(context.getApplicationContext());
        if (code != 0) {
            INTLLog.e("[" + params.seq_id_ + "] GoogleApiAvailability error:" + code);
            INTLResult res = new INTLResult(params.method_id_, 9999);
            res.third_code_ = code;
            res.third_msg_ = "google api not available";
            IT.onPluginRetCallback(401, res, params.seq_id_);
            return false;
        }
        return true;
    }

    @Override
    public void registerPush(final INTLBaseParams params, String appKey) {
        INTLLog.i("[" + params.seq_id_ + "] entry, account : " + appKey);

        try {
            INTLLog.i("[" + params.seq_id_ + "] getInstanceId start");
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            INTLResult res;
                            // On failure the exception message fills both the log and the result,
                            // which uses 9999 for both codes.
                            if (!task.isSuccessful()) {
                                INTLLog.w("[" + params.seq_id_ + "] getInstanceId failed, message = " + task.getException().getMessage());
                                res = new INTLResult(9999, 9999, task.getException().getMessage());
                                res.method_id_ = params.method_id_;
                            } else {
                                INTLLog.i("[" + params.seq_id_ + "] getInstanceId success, token = " + task.getResult());
                                res = new INTLResult(0, 0, "");
                                res.method_id_ = params.method_id_;
                                // The token is joined into the JSON by concatenation: a token abc
                                // gives {"pushToken":"abc"}.
                                res.extra_json_ = "{\"pushToken\":\"" + task.getResult() + "\"}";
                                INTLLog.i("[" + params.seq_id_ + "] push token = " + task.getResult());
                            }
                            IT.onPluginRetCallback(401, res, params.seq_id_);
                        }
                    });
        } catch (Exception e) {
            // This catch only sees exceptions thrown while starting the fetch. Exceptions raised
            // later inside the listener do not reach it. This reply uses -1 for both codes.
            INTLLog.w("[" + params.seq_id_ + "] Exception " + e.getMessage());
            INTLResult res = new INTLResult(-1, -1, e.getMessage());
            res.method_id_ = params.method_id_;
            IT.onPluginRetCallback(401, res, params.seq_id_);
        }
    }

    @Override
    public void setTag(final INTLBaseParams params, String key) {
        INTLLog.i(" [ " + params.seq_id_ + " ] entry, tag : " + key);
        if (!isGooglePlayServiceAvailable(params)) {
            return;
        }

        // This works like deleteTag, but with subscribeToTopic, and it logs a failure at warning
        // level.
        FirebaseMessaging.getInstance().subscribeToTopic(key)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            INTLLog.i("[" + params.seq_id_ + "] subscribeToTopic success ");
                            INTLResult res = new INTLResult(params.method_id_, 0);
                            IT.onPluginRetCallback(401, res, params.seq_id_);
                        } else {
                            Exception e = task.getException();
                            String msg = "";
                            if (null != e) {
                                msg = e.getMessage();
                            }
                            INTLLog.w("[" + params.seq_id_ + "] subscribeToTopic failed " + msg);
                            INTLResult res = new INTLResult(params.method_id_, 9999);
                            if (null != e) {
                                res.third_msg_ = e.getMessage();
                            }
                            IT.onPluginRetCallback(401, res, params.seq_id_);
                        }
                    }
                });
    }

    @Override
    public void unregisterPush(final INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] entry");
        // Unregistering means deleting the current FCM token, with no Play services check first.
        // The reply message is fixed text, not the exception's.
        FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        INTLResult res;
                        if (task.isSuccessful()) {
                            INTLLog.i("[" + params.seq_id_ + "] unregister push success");
                            res = new INTLResult(0, 0,
                                    "unregister push success");

                        } else {
                            INTLLog.i("[" + params.seq_id_ + "] unregister push failed");
                            res = new INTLResult(9999, 9999,
                                    "unregister push failed");
                        }
                        // method_id_ is set after the branch so both outcomes carry it.
                        res.method_id_ = params.method_id_;
                        IT.onPluginRetCallback(401, res, params.seq_id_);
                    }
                });
    }
}
