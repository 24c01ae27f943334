/*
 * Writes the requested display mode id straight into the window layout parameters'
 * preferredDisplayModeId field.
 */
package unnamed;

import android.view.WindowManager;

public final class LayoutParamsHelper {
  public static void setPreferredDisplayModeId(WindowManager.LayoutParams target, int value) {
    target.preferredDisplayModeId = value;
  }
}
