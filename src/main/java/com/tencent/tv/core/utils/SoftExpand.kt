/*
 * Extensions that map a null Int, Float, Long, String or Boolean to 0, 0f, 0L, an empty string or
 * false.
 */
package com.tencent.tv.core.utils

// Null-safe defaults for nullable values
internal fun Int?.getSoftValue(): Int = this ?: 0
internal fun Float?.getSoftValue(): Float = this ?: 0f
internal fun Long?.getSoftValue(): Long = this ?: 0L
internal fun String?.getSoftValue(): String = this ?: ""
internal fun Boolean?.getSoftValue(): Boolean = this ?: false
