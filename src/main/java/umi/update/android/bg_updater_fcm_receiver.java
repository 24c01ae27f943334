/*
 * Receives push messages, and when the data payload carries a non-empty trigger value, reschedules
 * the background update job from the last saved settings. New tokens are only logged.
 */
package umi.update.android;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import umi.utils.log;

public class bg_updater_fcm_receiver extends FirebaseMessagingService {

    /**
     * The topic that register_worker subscribes to.
     */
    public static final String  FCM_TOPIC = "bg_update_topic";
    public static final String  FCM_DATA_KEY = "bg_update_trigger";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        log.get().info(log.get().cat.update, "[onMessageReceived onMessageReceived] from: {}", remoteMessage.getFrom());

        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        if (!remoteMessage.getData().isEmpty()) {
            String trigger_cmd = null;

            if (data != null && !data.isEmpty()) {
                // Only the presence of a non-empty value matters; its content is logged but not
                // otherwise read.
                trigger_cmd = data.get(FCM_DATA_KEY);

                if (trigger_cmd != null && !trigger_cmd.isEmpty()) {
                    // trigger bg-updater service
                    log.get().info(log.get().cat.update, "[onMessageReceived onMessageReceived] triggered, bg_update_trigger={}", trigger_cmd);

                    bg_updater_manager.schedule_update_service_job_by_last_config(getApplicationContext());
                }
            }
        }

        // Flushes so the log lines are written before the handler returns, whether or not a
        // trigger was found.
        log.get().force_flush();
    }


    @Override
    public void onNewToken(@NonNull String s) {
        log.get().info(log.get().cat.update, "[onMessageReceived onNewToken]{}", s);
        log.get().force_flush();
    }
}
