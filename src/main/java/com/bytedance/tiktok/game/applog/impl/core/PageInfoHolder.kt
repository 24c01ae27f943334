/*
 * Declares PageInfo, a data class grouping three page-related strings.
 */
package com.bytedance.tiktok.game.applog.impl.core

internal class PageInfoHolder {

    data class PageInfo(
        val pid: String,
        val pName: String,
        val sdkPageId: String
    )
}
