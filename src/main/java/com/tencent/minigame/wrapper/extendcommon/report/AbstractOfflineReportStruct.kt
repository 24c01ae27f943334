/*
 * Builds an offline log report and sends it. Subclasses supply the log id, the tag and the custom
 * payload. toMap wraps these with the common data into a one-entry report_list. report turns that
 * into JSON and sends it through FailedReportCacheManager when caching is on for the log id and a
 * context exists, or through OfflineReportUtil otherwise. A device identifier is resolved lazily
 * and kept in shared preferences.
 */
package com.tencent.minigame.wrapper.extendcommon.report

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import org.json.JSONObject

abstract class AbstractOfflineReportStruct {

    abstract val logId: Int
    abstract val logTAG: String
    /**
     * Subclasses may override this to add fields; the base map holds only Device set to 2.
     */
    open fun getCommonData(): Map<String, Int> {
        return mapOf(
                "Device" to device,
        )
    }
    abstract val customData: String

    /**
     * Runs on first access only, so each instance does the preference and telephony lookup once.
     */
    val deviceId by lazy {
        fetchDeviceId()
    }
    private val device = 2
    val osName: String
        get() = "android"
    val osVersion: String
        get() = "android" + Build.VERSION.RELEASE
    val hostAppId: String
        get() = ReportConfig.hostAppId
    val hostPackageName: String
        get() = ReportConfig.context?.packageName ?: ""
    val networkType: String
        get() = NetworkTypeUtil.getNetworkType()
    val deviceModel: String
        get() = Build.MODEL
    val deviceBrand: String
        get() = Build.BRAND
    val osApiVersion: Int
        get() = Build.VERSION.SDK_INT
    var extInfo: String = ""

    /**
     * For example, logId 5 and customData "x" give {report_list:[{log_id:5,
     * common_data:{Device:2}, custom_data:"x"}]}.
     */
    open fun toMap(): Map<String, List<Map<String, Any>>> {
        return mapOf(
                "report_list" to listOf(
                        mapOf(
                                "log_id" to logId,
                                "common_data" to getCommonData(),
                                "custom_data" to customData,
                        )
                )
        )
    }

    fun report() {
        // Any Throwable from building or sending is only logged, so report never throws to its
        // caller.
        try {
            val json = JSONObject(toMap())
            val context = ReportConfig.context
            if (FailedReportCacheManager.isCacheEnabled(logId) && context != null) {
                FailedReportCacheManager.reportWithCache(
                        context,
                        logId,
                        json
                )
            } else {
                OfflineReportUtil.report(json)
            }
        } catch (e: Throwable) {
            Log.e(logTAG, "Serialization fails.", e)
        }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    fun fetchDeviceId(): String {
        // With no context nothing is stored, so each call returns a new random value.
        val context = ReportConfig.context ?: return generateFakeImei()

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val cachedImei = prefs.getString(KEY_DEVICE_ID, null)
        // A stored empty string counts as absent.
        if (!cachedImei.isNullOrEmpty()) {
            return cachedImei
        }

        val imei = try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // On API 26 and later, slot 0 is tried before slot 1, and empty results count as
                // missing.
                val fetched = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tm?.getImei(0)?.takeIf { it.isNotEmpty() }
                        ?: tm?.getImei(1)?.takeIf { it.isNotEmpty() }
                } else {
                    @Suppress("DEPRECATION")
                    tm?.deviceId?.takeIf { it.isNotEmpty() }
                }
                fetched ?: generateFakeImei()
            } else {
                generateFakeImei()
            }
        } catch (e: Throwable) {
            // Exceptions such as a denied telephony call also fall back to a random value.
            generateFakeImei()
        }
        // The chosen value, real or random, is saved so later calls reuse it.
        prefs.edit().putString(KEY_DEVICE_ID, imei).apply()

        return imei
    }
    private fun generateFakeImei(): String {
        // Returns 15 random digits from 0 to 9, and leading zeros are allowed.
        return (1..15).map { (0..9).random() }.joinToString("")
    }
    companion object {
        private const val PREFS_NAME = "minigame_report_prefs"
        private const val KEY_DEVICE_ID = "device_id"
    }
}
