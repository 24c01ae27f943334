/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.tencent.tv.core.utils

object Constants {
    const val SDK_VER = "112.2.1.0"
}
