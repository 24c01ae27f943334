package unnamed;

import android.app.Notification;
import android.content.Context;

/**
 * Starts a Notification.Builder for the given context and notification channel id.
 */
public final class NotificationBuilders {

    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
