package com.tencent.weg.web.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;

import com.tencent.weg.web.api.util.WebLog;

public final class NetworkUtil {
    private static final String TAG = "NetUtil";

    /**
     * Returns "WIFI", "2G", "3G", "4G", "5G" or "NotFound". Wi-Fi is checked first, so a connected
     * Wi-Fi hides the mobile type. Any exception, such as a missing phone-state permission, yields
     * "NotFound".
     */
    @RequiresPermission
    public static String getNetworkType(Context context) {
        try {
            // 返回值：WIFI、2G、3G、4G、5G、NotFound
            if (isWifiConnected(context)) {
                return "WIFI";
            }

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Stays -1 when there is no telephony service, which falls through to "NotFound".
            int netType = -1;
            if (manager != null) {
                netType = manager.getNetworkType();
            }
            // The codes are TelephonyManager.getNetworkType values grouped by generation; unlisted
            // codes report "NotFound".
            switch (netType) {
                case 7:
                case 4:
                case 11:
                case 1:
                case 2:
                    return "2G";
                case 14:
                case 5:
                case 6:
                case 3:
                case 8:
                case 15:
                case 10:
                case 9:
                case 12:
                    return "3G";
                case 13:
                    return "4G";
                case 20:
                    return "5G";
                default:
                    return "NotFound";
            }
        } catch (Throwable e) {
            WebLog.e(TAG, "getNetworkType 获取网络类型失败，原因：", e);
            return "NotFound";
        }
    }

    /**
     * Listed SIM operator codes become a display name. Other codes are returned unchanged, and
     * null comes back when there is no telephony service.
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
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn != null ? conn.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn != null ? conn.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
