package com.tencent.minigame.wrapper.extendcommon

/** DFM按需下载配置: pre-download the plugin module [delayMs] after init when [enabled]. */
data class DfmPreDownloadConfig(
    val enabled: Boolean = false,
    val delayMs: Long = 0L
)
