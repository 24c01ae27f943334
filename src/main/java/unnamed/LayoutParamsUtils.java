/*
 * Assigns the display-cutout layout mode field directly on a WindowManager.LayoutParams instance.
 */
package unnamed;

import android.view.WindowManager;

public final class LayoutParamsUtils {
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams receiver, int layoutInDisplayCutoutMode) {
        receiver.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
