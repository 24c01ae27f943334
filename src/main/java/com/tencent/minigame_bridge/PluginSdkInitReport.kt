/*
 * Builds one offline report record for a plugin SDK init step. The inherited device and host
 * fields, the version string, the step number, the error message and a 1/0 success flag are joined
 * with commas and Base64-encoded without line wraps as customData under logId 38926.
 */
package com.tencent.minigame_bridge

import android.util.Base64
import com.tencent.minigame.wrapper.extendcommon.report.AbstractOfflineReportStruct

class PluginSdkInitReport(
    val state: Int = 0,            //步骤
    val errorMsg: String? = "",       //错误
    val isSuccess: Boolean = false,   //步骤结果
) : AbstractOfflineReportStruct() {

    val dfmSdkVersion: String get() = "1.1.1"

    override val customData: String get() {

        // Fields are positional; a null errorMsg is written as the text "null".
        val logData = "${deviceModel},${deviceBrand},${osName},${osVersion},${osApiVersion},${networkType},${dfmSdkVersion},${hostAppId},${hostPackageName},${hostPackageName}${deviceId},${state},${errorMsg},${if (isSuccess) "1" else "0"}"

        return Base64.encodeToString(logData.toByteArray(), Base64.NO_WRAP)
    }

    override val logTAG: String get() {
        return "PluginSdkInitReport"
    }

    override val logId: Int get() {
        return 38926
    }
}
