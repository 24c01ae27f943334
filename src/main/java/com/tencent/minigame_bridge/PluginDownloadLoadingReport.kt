package com.tencent.minigame_bridge

import android.util.Base64
import com.tencent.minigame.wrapper.extendcommon.report.AbstractOfflineReportStruct

class PluginDownloadLoadingReport(
    val action: Action = Action.LOADING_SHOW,
    val costTimeMs: Long = 0L,       //花费时间
    val progress: Int = 0,           //当前progress
    val errorCode: Int = 0,         //错误码，正常情况下为0
    val sessionId: Int = 0,       //用户下载的唯一标识
    val isLoadingPageShowed: Boolean = false,//是否展示了下载弹窗，即是否触发了弹窗的展示逻辑
) : AbstractOfflineReportStruct() {

    /**
     * These ids are the values written into the report; renumbering changes what is sent.
     */
    enum class Action(val id: Int) {
        LOADING_SHOW(1),                  // Loading 界面展示
        CLOSE_ACTIVE(2),                  // 用户主动关闭
        CLOSE_PASSIVE(3),                 // 系统被动关闭
        DOWNLOAD_COMPLETE(4),             // 下载达到 100%
        INSTALL_COMPLETE(5),              // 异步安装完成
        DEFER_INSTALL_START(6),           // 开始异步安装
        CHECK_FIRST_SUCCESS(7),           // 首次安装校验成功
        DOWNLOAD_FAIL(8),                 // 下载失败
        RETRY_PAGE_SHOW(9),               // 重试界面展示
        RETRY_BUTTON_CLICK(10),           // 重试按钮点击
        DFM_CANCEL(11),                   // DFM 用户取消下载
        GP_CONFIRM_DIALOG_SHOW(12),       // GP 二次确认弹窗展示
        START_INSTALL_FAIL(13),           // Start Installation 失败
        DOWNLOAD_START(14),               // 开始下载
        HOST_CANCEL_DOWNLOAD(15),         // 用户主动点击取消下载
    }

    val dfmSdkVersion: String get() = "1.1.1"

    override val customData: String get() {
        // The fields are positional and comma-separated, so their order is the format. Zero
        // costTimeMs, errorCode and sessionId go out as empty fields, and isLoadingPageShowed as
        // "1" or "0".
        val logData = "${deviceModel},${deviceBrand},${osName},${osVersion},${osApiVersion},${networkType},${dfmSdkVersion},${hostAppId},${hostPackageName},${hostPackageName}${deviceId},${action.id},${if (costTimeMs == 0L) "" else costTimeMs},${progress},${if (errorCode == 0) "" else errorCode},${if (sessionId == 0) "" else sessionId},${if (isLoadingPageShowed) "1" else "0"}"

        // NO_WRAP keeps the encoded payload on one line.
        return Base64.encodeToString(logData.toByteArray(), Base64.NO_WRAP)
    }

    override val logTAG: String get() {
        return "PluginDownloadLoadingReport"
    }

    override val logId: Int get() {
        return 37836
    }
}
