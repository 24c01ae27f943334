/*
 * Builds a NotificationChannel from an id, user-visible name and importance level, passing all
 * three through unchanged.
 */
package unnamed;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
  public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
