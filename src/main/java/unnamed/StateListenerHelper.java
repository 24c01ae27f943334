/*
 * Accepts a splash video state listener, optionally with a timeout, and returns without using
 * either argument.
 */
package unnamed;

import com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashVideoView;

public final class StateListenerHelper {



  public static void attachStateListener(SplashVideoView.StateListener value) {

  }

  public static void attachStateListenerWithTimeout(SplashVideoView.StateListener value, long timeout) {

  }
}
