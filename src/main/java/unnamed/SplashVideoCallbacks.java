/*
 * Both methods take a SplashVideoManager.Callback but have empty bodies, so neither method
 * notifies it.
 */
package unnamed;

import com.tornenor.module_umi.UI.Manager.SplashVideoManager;

public final class SplashVideoCallbacks {
    public static void notifyShown(SplashVideoManager.Callback receiver) {
    }

    public static void notifyDismissed(SplashVideoManager.Callback receiver) {
    }
}
