/*
 * Converts the active connection reported by ConnectivityManager into one of the string constants
 * below, taking the Context from ReportConfig. It returns none when there is no context, manager
 * or connected network, and unknown on an exception or an unmatched mobile subtype. The checks run
 * in a fixed order: wifi first, then explicit 2g and 3g subtype lists, then numeric thresholds
 * from highest to lowest.
 */
package com.tencent.minigame.wrapper.extendcommon.report

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.Log

object NetworkTypeUtil {
    private const val TAG = "NetworkTypeUtil"
    const val NETWORK_TYPE_WIFI = "wifi"
    const val NETWORK_TYPE_3G = "3g"
    const val NETWORK_TYPE_4G = "4g"
    const val NETWORK_TYPE_5G = "5g"
    const val NETWORK_TYPE_UNKNOWN = "unknown"
    const val NETWORK_TYPE_NONE = "none"
    const val NETWORK_TYPE_2G = "2g"
    private const val NETWORK_TYPE_NR_SUBTYPE = 20

    @SuppressLint("MissingPermission")
    fun getNetworkType(): String {
        // When ReportConfig holds no context, the result is none rather than unknown.
        val context = ReportConfig.context ?: return NETWORK_TYPE_NONE
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?
                ?: return NETWORK_TYPE_NONE
            val networkInfo = connectivityManager.activeNetworkInfo ?: return NETWORK_TYPE_NONE
            if (!networkInfo.isConnected) {
                return NETWORK_TYPE_NONE
            }
            // Wifi is returned before any subtype test, because the subtype checks below only make
            // sense for mobile connections.
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI
            }
            // Several of these subtype codes are numbered at or above UMTS or LTE, so without
            // these explicit lists the threshold checks below would report them as 3g or 4g.
            if (networkInfo.subtype == TelephonyManager.NETWORK_TYPE_GPRS || networkInfo.subtype == TelephonyManager.NETWORK_TYPE_EDGE ||
                networkInfo.subtype == TelephonyManager.NETWORK_TYPE_CDMA || networkInfo.subtype == TelephonyManager.NETWORK_TYPE_1xRTT ||
                networkInfo.subtype == TelephonyManager.NETWORK_TYPE_GSM || networkInfo.subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                return NETWORK_TYPE_2G
            }
            if (networkInfo.subtype == TelephonyManager.NETWORK_TYPE_HSPAP || networkInfo.subtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA ||
                networkInfo.subtype == TelephonyManager.NETWORK_TYPE_EHRPD) {
                return NETWORK_TYPE_3G
            }
            // Thresholds are tested from highest to lowest, so the first match wins; a subtype
            // equal to NETWORK_TYPE_LTE fails this test and returns 4g at the next one.
            if (networkInfo.subtype >= NETWORK_TYPE_NR_SUBTYPE) {
                return NETWORK_TYPE_5G
            }
            if (networkInfo.subtype >= TelephonyManager.NETWORK_TYPE_LTE) {
                return NETWORK_TYPE_4G
            }
            if (networkInfo.subtype >= TelephonyManager.NETWORK_TYPE_UMTS) {
                return NETWORK_TYPE_3G
            }
        } catch (e: Exception) {
            Log.e(TAG, "getNetworkType error", e)
            return NETWORK_TYPE_UNKNOWN
        }
        // Subtypes below NETWORK_TYPE_UMTS that are not in the 2g list, such as 0, fall through to
        // unknown.
        return NETWORK_TYPE_UNKNOWN
    }
}
