/*
 * Creates a new Notification.DecoratedMediaCustomViewStyle with no settings applied, one instance
 * per call.
 */
package unnamed;

import android.app.Notification;

public final class MediaStyleFactory {
  public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaStyle() {
    return new Notification.DecoratedMediaCustomViewStyle();
  }
}
