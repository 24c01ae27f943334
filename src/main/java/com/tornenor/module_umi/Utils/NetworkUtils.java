/*
 * Maps the device's current connection to an integer code: Wi-Fi 2, wired 7, cellular 8, no
 * network 0, no network with airplane mode on 1, and unknown -1. getNetworkConnectionType reads
 * network capabilities on API 23 and later and the older NetworkInfo before that. When no network
 * is active, both branches ask isAirplaneModeOn to choose between 0 and 1. Both methods take the
 * application context from BaseApplication, and they turn a missing context or any exception into
 * a fallback result instead of throwing.
 */
package com.tornenor.module_umi.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.tornenor.module_umi.BaseApplication;

public class NetworkUtils {

    private static final int CONNECTION_TYPE_2G = 3;
    private static final int CONNECTION_TYPE_3G = 4;
    private static final int CONNECTION_TYPE_4G = 5;
    private static final int CONNECTION_TYPE_5G = 6;
    private static final int CONNECTION_TYPE_DISCONNECTED = 1;
    private static final int CONNECTION_TYPE_NONE = 0;
    private static final int CONNECTION_TYPE_MOBILE_UNKNOWN = 8;
    private static final int CONNECTION_TYPE_UNKNOWN = -1;
    private static final int CONNECTION_TYPE_WIFI = 2;
    private static final int CONNECTION_TYPE_WIRED = 7;

    public static int getNetworkConnectionType() {
        try {
            Context context = BaseApplication.getAppContext();
            if (context == null) {
                Log.e(NetworkUtils.class.getSimpleName(), "Application context is null.");
                return CONNECTION_TYPE_UNKNOWN;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return CONNECTION_TYPE_UNKNOWN;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23 and above
                Network activeNetwork = connectivityManager.getActiveNetwork();
                // A null capabilities object, as when there is no active network, skips the
                // transport checks and goes to the airplane-mode decision below.
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (capabilities != null) {
                    // The order of checks settles a network with several transports: Wi-Fi wins
                    // over Ethernet, and both win over cellular, so a network that reports both
                    // Wi-Fi and cellular returns 2, not 8.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return CONNECTION_TYPE_WIFI;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return CONNECTION_TYPE_WIRED;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return CONNECTION_TYPE_MOBILE_UNKNOWN;
                    }
                    // A network with none of the three checked transports, such as Bluetooth
                    // tethering, gives UNKNOWN rather than NONE.
                    return CONNECTION_TYPE_UNKNOWN;
                }
                return isAirplaneModeOn() ? CONNECTION_TYPE_DISCONNECTED : CONNECTION_TYPE_NONE;
            } else {
                // Pre-API 23
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A NetworkInfo that exists but is not connected, for example one still
                // connecting, is treated the same as having no network.
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    return isAirplaneModeOn() ? CONNECTION_TYPE_DISCONNECTED : CONNECTION_TYPE_NONE;
                }
                // Legacy types map to the same codes as the capabilities branch: Wi-Fi 2, mobile
                // 8, Ethernet 7, anything else -1.
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        return CONNECTION_TYPE_WIFI;
                    case ConnectivityManager.TYPE_MOBILE:
                        return CONNECTION_TYPE_MOBILE_UNKNOWN;
                    case ConnectivityManager.TYPE_ETHERNET:
                        return CONNECTION_TYPE_WIRED;
                    default:
                        return CONNECTION_TYPE_UNKNOWN;
                }
            }
        } catch (Exception e) {
            // Any failure, including a SecurityException when the network-state permission is
            // missing, is logged and reported as UNKNOWN.
            Log.e(NetworkUtils.class.getSimpleName(), "Error while getting network connection type:", e);
            return CONNECTION_TYPE_UNKNOWN;
        }
    }

    public static boolean isAirplaneModeOn() {
        try {
            Context context = BaseApplication.getAppContext();
            if (context == null) {
                // Without a context the setting cannot be read, so airplane mode counts as off,
                // and callers then return NONE rather than DISCONNECTED.
                return false;
            }

            // The setting is an integer, and any non-zero value means on; a missing setting
            // defaults to 0, which is off.
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception e) {
            Log.e(NetworkUtils.class.getSimpleName(), "Error while getting airplane mode status:", e);
            return false;
        }
    }
}
