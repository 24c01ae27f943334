package unnamed;

import android.net.wifi.WifiNetworkSpecifier;

/**
 * Returns a new, empty WifiNetworkSpecifier.Builder for describing a requested Wi-Fi network.
 */
public final class WifiNetworkSpecifiers {

  public static WifiNetworkSpecifier.Builder newBuilder() {
    return new WifiNetworkSpecifier.Builder();
  }
}
