/*
 * Stores failed report payloads in SharedPreferences under one key per logId, and later resends
 * them as a single merged batch. reportWithCache sends a payload on the IO dispatcher and, if that
 * fails, calls cacheReport to append it with a timestamp to that logId's JSON array.
 * flushAllPendingReportsAsync waits, then runs flushPendingReports for each enabled logId. That
 * method loads the entries that have not expired, flattens every entry's report_list into one
 * array and sends it through OfflineReportUtil.reportSync. The stored array is cleared only when
 * that send succeeds or when nothing could be merged.
 */
package com.tencent.minigame.wrapper.extendcommon.report

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 上报失败本地缓存重试管理器。
 *
 * 使用 SharedPreferences 存储失败的上报数据，在协程延迟后批量重试。
 *
 * 重试流程：
 * 1. [flushAllPendingReportsAsync] 对 [CACHE_ENABLED_LOG_IDS] 中启用缓存的 logId 逐一重试，无缓存自动跳过
 * 2. [loadPendingEntries] 读取待重试数据，过滤过期（超7天）数据
 * 3. 从每条缓存数据中提取 report_list，扁平合并为
 *    { report_list: [item1, item2, ...] } 格式，单次批量上报
 * 4. 上报成功则清空缓存，失败则保留，等待下次重试
 *
 * 缓存数据结构：每个 logId 的缓存是一个 JSON 数组
 * [{ "timestamp": 1234567890, "data": { 原始上报 JSON（含 report_list）} }, ...]
 */
object FailedReportCacheManager {

    private const val TAG = "FailedReportCacheManage"

    /** 需要启用本地缓存重试的 logId 列表 */
    private val CACHE_ENABLED_LOG_IDS = setOf(
        37836
    )

    /** SharedPreferences 文件名 */
    private const val PREFS_NAME = "minigame_failed_report_cache"

    /** 缓存过期时间（毫秒），默认 7 天 */
    private val EXPIRE_MS = 7 * 24 * 60 * 60 * 1000L

    /** 单个 logId 最大缓存条数，防止无限膨胀 */
    private const val MAX_CACHE_SIZE_PER_LOG = 50

    /**
     * Guards the read-modify-write of stored arrays in cacheReport, loadPendingEntries and
     * clearCache, so two failures cached at the same time cannot overwrite each other's appended
     * entry.
     */
    private val lock = Any()

    /**
     * Builds one preference key per logId, for example 37836 gives "failed_report_37836".
     */
    private fun cacheKey(logId: Int): String = "failed_report_$logId"

    /**
     * Within this object the enabled set decides only which logIds are flushed; reportWithCache
     * caches any logId it is given.
     */
    fun isCacheEnabled(logId: Int): Boolean {
        return logId in CACHE_ENABLED_LOG_IDS
    }

    /**
     * 将失败的上报数据缓存到本地 SharedPreferences。
     *
     * @param context 应用 Context
     * @param logId 上报日志ID
     * @param jsonBody 上报的 JSON 数据
     */
    private fun cacheReport(context: Context, logId: Int, jsonBody: JSONObject) {
        synchronized(lock) {
            try {
                val sp = context.applicationContext
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                val key = cacheKey(logId)
                val existingArray = parseCacheArray(sp, key)

                // 构建缓存条目
                val entry = JSONObject().apply {
                    put("timestamp", System.currentTimeMillis())
                    put("data", jsonBody)
                }
                existingArray.put(entry)

                // 限制缓存条数，移除最旧的数据
                while (existingArray.length() > MAX_CACHE_SIZE_PER_LOG) {
                    existingArray.remove(0)
                }

                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the next read under the lock sees this array.
                sp.edit().putString(key, existingArray.toString()).apply()
                Log.d(TAG, "cacheReport: 缓存成功, logId=$logId, 当前缓存数=${existingArray.length()}")
            } catch (e: Exception) {
                // A stored string that is not a valid JSON array makes parseCacheArray throw; the
                // new payload is then only logged, not stored.
                Log.e(TAG, "cacheReport: 缓存失败, logId=$logId", e)
            }
        }
    }

    /**
     * 清空指定 logId 的缓存数据。
     */
    private fun clearCache(context: Context, logId: Int) {
        synchronized(lock) {
            try {
                val sp = context.applicationContext
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                sp.edit().remove(cacheKey(logId)).apply()
                Log.d(TAG, "clearCache: 已清空缓存, logId=$logId")
            } catch (e: Exception) {
                Log.e(TAG, "clearCache: 清空缓存失败, logId=$logId", e)
            }
        }
    }

    /**
     * 读取缓存中的待重试数据列表，过滤过期数据并更新缓存。
     *
     * @param context 应用 Context
     * @param logId 上报日志ID
     * @return 有效的待重试数据 JSONArray（每条包含 timestamp + data）
     */
    private fun loadPendingEntries(context: Context, logId: Int): JSONArray {
        synchronized(lock) {
            val result = JSONArray()
            try {
                val sp = context.applicationContext
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                val key = cacheKey(logId)
                val cacheArray = parseCacheArray(sp, key)
                val now = System.currentTimeMillis()

                for (i in 0 until cacheArray.length()) {
                    val entry = cacheArray.optJSONObject(i) ?: continue
                    // An entry without a timestamp reads as 0, so it always counts as expired; an
                    // 8-day-old entry is 691,200,000 ms old, which exceeds the 604,800,000 ms
                    // limit, so it is dropped.
                    val timestamp = entry.optLong("timestamp", 0)
                    if (now - timestamp > EXPIRE_MS) {
                        Log.d(TAG, "loadPendingEntries: 过期数据，跳过, logId=$logId, index=$i")
                        continue
                    }
                    result.put(entry)
                }

                // 更新缓存
                sp.edit().putString(key, result.toString()).apply()
            } catch (e: Exception) {
                // A parse failure happens before the loop, so an empty array is returned and the
                // stored value is left unchanged; flushPendingReports then treats the logId as
                // having nothing to retry.
                Log.e(TAG, "loadPendingEntries: 读取缓存失败, logId=$logId", e)
            }
            return result
        }
    }

    /**
     * 解析缓存 JSON 数组。
     */
    private fun parseCacheArray(sp: SharedPreferences, key: String): JSONArray {
        val cacheStr = sp.getString(key, null)
        // An absent or blank value yields a fresh empty array, which callers can append to
        // directly.
        return if (cacheStr.isNullOrEmpty()) {
            JSONArray()
        } else {
            JSONArray(cacheStr)
        }
    }

    /**
     * 延迟后在 IO 线程对 [CACHE_ENABLED_LOG_IDS] 中的每个 logId 执行批量重试。
     *
     * 无缓存数据的 logId 在 [flushPendingReports] 中自动跳过（过期数据由 [loadPendingEntries] 过滤）。
     *
     * @param context 应用 Context
     * @param delayMs 延迟毫秒，默认 5000ms
     */
    fun flushAllPendingReportsAsync(context: Context, delayMs: Long = 5000L) {
        Log.d(TAG, "flushAllPendingReportsAsync: 开始延迟 ${delayMs}ms 重试, logIds=$CACHE_ENABLED_LOG_IDS")
        // Each call creates a new MainScope, so delay suspends on the main thread without blocking
        // it, and the logIds are then flushed one after another on IO.
        MainScope().launch {
            delay(delayMs)
            withContext(Dispatchers.IO) {
                for (logId in CACHE_ENABLED_LOG_IDS) {
                    flushPendingReports(context, logId)
                }
            }
        }
    }

    /**
     * 批量重试指定 logId 的缓存数据。
     *
     * 哪怕只有一条缓存数据，也走同一套合并逻辑：
     * 提取每条数据中的 report_list → 扁平合并为
     * { report_list: [item1, item2, ...] } → 单次批量上报。
     *
     * @param context 应用 Context
     * @param logId 上报日志ID
     */
    fun flushPendingReports(context: Context, logId: Int) {
        // loadPendingEntries has already written back the array without expired entries, so even
        // the early return leaves the storage pruned.
        val cacheArray = loadPendingEntries(context, logId)
        if (cacheArray.length() == 0) {
            Log.d(TAG, "flushPendingReports: 无待重试数据, logId=$logId")
            return
        }

        Log.d(TAG, "flushPendingReports: 开始批量重试 ${cacheArray.length()} 条缓存数据, logId=$logId, data=$cacheArray")

        // 将所有缓存数据中的 report_list 条目扁平展开
        val mergedReportList = JSONArray()
        // Entries without data or report_list, and list items that are not objects, are skipped;
        // two entries holding 2 and 3 items give a merged list of 5. Other fields of each data
        // object are not carried into the merged body.
        for (i in 0 until cacheArray.length()) {
            val cacheItem = cacheArray.optJSONObject(i) ?: continue
            val dataJson = cacheItem.optJSONObject("data") ?: continue
            val reportList = dataJson.optJSONArray("report_list") ?: continue
            for (j in 0 until reportList.length()) {
                reportList.optJSONObject(j)?.let { mergedReportList.put(it) }
            }
        }

        if (mergedReportList.length() == 0) {
            Log.w(TAG, "flushPendingReports: 合并后 report_list 为空, logId=$logId")
            // Clearing here stops entries that can never produce a batch from being reloaded on
            // every flush.
            clearCache(context, logId)
            return
        }

        // 以单个 { "report_list": [...] } 结构批量上报
        val mergedData = JSONObject().apply {
            put("report_list", mergedReportList)
        }
        Log.d(TAG, "flushPendingReports: 批量合并后共 ${mergedReportList.length()} 条, logId=$logId")

        // reportSync blocks the calling thread, which is why flushAllPendingReportsAsync calls
        // this method from the IO dispatcher; if it fails, the already pruned entries stay for the
        // next flush.
        if (OfflineReportUtil.reportSync(mergedData)) {
            clearCache(context, logId)
            Log.d(TAG, "flushPendingReports: 批量重试成功，已清空缓存, logId=$logId")
        } else {
            Log.w(TAG, "flushPendingReports: 批量重试失败，保留缓存, logId=$logId")
        }
    }

    /**
     * 缓存感知的上报入口。
     * 若上报失败则自动保存到本地。
     */
    fun reportWithCache(context: Context, logId: Int, jsonBody: JSONObject) {
        // The network call runs on IO, and the result is handled back on the main thread, so
        // cacheReport and its preference write run there while holding the lock.
        MainScope().launch {
            val success = withContext(Dispatchers.IO) {
                OfflineReportUtil.reportSync(jsonBody)
            }
            if (success) {
                Log.i(TAG, "reportWithCache: 实时上报成功, logId=$logId, data=$jsonBody")
            } else {
                Log.w(TAG, "reportWithCache: 实时上报失败，缓存到本地, logId=$logId, data=$jsonBody")
                cacheReport(context, logId, jsonBody)
            }
        }
    }
}
