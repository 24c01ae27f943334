package unnamed;

import android.app.NotificationChannelGroup;

/**
 * Creates a NotificationChannelGroup with the given id and user-visible name.
 */
public final class NotificationChannelGroups {

    public static NotificationChannelGroup create(String id, CharSequence name){
        return new NotificationChannelGroup(id, name);
    }
}
