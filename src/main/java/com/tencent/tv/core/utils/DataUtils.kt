/*
 * Converts date strings to epoch milliseconds and formats today's date. Parse and format errors
 * are caught and turned into a zero or empty result.
 */
package com.tencent.tv.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DataUtils {

    @JvmStatic
    fun containsDate(startDate: Long, endDate: Long, date: String): Boolean {
        // Both bounds are inclusive. An unparsable date becomes 0, so it is inside the range only
        // when startDate is 0 or below and endDate is 0 or above.
        val millDate = dataToMill(date)
        return startDate <= millDate && endDate >= millDate
    }

    /**
     * 时间字符串 ‘20200410’转化毫秒值
     */
    @JvmStatic
    fun dataToMill(date: String?, format: String = "yyyyMMdd"): Long {
        return runCatching {
            val dataFormat = SimpleDateFormat(format, Locale.CHINESE)
            // A null date falls back to todayDate(), so the result is midnight of today in the
            // default time zone. If parsing throws, the result is 0.
            val time = dataFormat.parse(date ?: todayDate())?.time
            time.getSoftValue()
        }.getOrDefault(0)
    }

    @JvmStatic
    fun todayDate(format: String = "yyyyMMdd"): String {
        return runCatching {
            val dataFormat = SimpleDateFormat(format, Locale.CHINESE)
            dataFormat.format(Date())
        }.getOrDefault("")
    }


}
