/*
 * Reports connection facts: a coarse network class (WIFI, 2G to 5G, or NotFound), the SIM operator
 * name, and whether any network is connected. Wi-Fi is checked first through ConnectivityManager;
 * otherwise the TelephonyManager network type is grouped by generation.
 */
package com.tencent.weg.web.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;

import com.tencent.weg.web.api.util.WebLog;

public final class NetworkUtil {
    private static final String TAG = "NetUtil";

    @RequiresPermission
    public static String getNetworkType(Context context) {
        try {
            // 返回值：WIFI、2G、3G、4G、5G、NotFound
            if (isWifiConnected(context)) {
                return "WIFI";
            }

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // -1 stands in when there is no TelephonyManager and falls to the default NotFound, as
            // does any type not listed below.
            int netType = -1;
            if (manager != null) {
                netType = manager.getNetworkType();
            }
            switch (netType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "NotFound";
            }
        } catch (Throwable e) {
            // Any failure, such as a SecurityException or a null context reaching
            // getSystemService, is logged and reported as NotFound.
            WebLog.e(TAG, "getNetworkType 获取网络类型失败，原因：", e);
            return "NotFound";
        }
    }

    /**
     * Returns the SIM's MCC+MNC string, replacing a few listed codes with display names. Other
     * codes pass through unchanged, and the result is null only when there is no TelephonyManager.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = null;
        if (manager != null) {
            operator = manager.getSimOperator();
        }
        if (operator != null) {
            switch (operator) {
                case "46001":
                    operator = "中国联通";
                    break;
                case "46003":
                    operator = "中国电信";
                    break;
                case "46000":
                case "46002":
                case "46007":
                    operator = "中国移动";
                    break;
                default:
                    break;
            }
        }
        return operator;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // True for any connected active network, Wi-Fi or mobile; false when the service or an
        // active network is missing.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn != null ? conn.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private static boolean isWifiConnected(Context context) {
        // A null context counts as not on Wi-Fi, so getNetworkType goes on to the mobile check.
        if (context == null) {
            return false;
        }
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn != null ? conn.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
