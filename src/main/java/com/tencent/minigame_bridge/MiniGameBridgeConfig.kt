package com.tencent.minigame_bridge

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

/**
 * 集中管理 minigame_bridge 的配置（如插件模块名），
 * 从宿主 App 的 AndroidManifest.xml 的 meta-data 中读取。
 *
 * 声明方式（在宿主 App 的 <application> 标签内）：
 *   <meta-data
 *       android:name="com.tencent.minigame_bridge.PLUGIN_MODULE_NAME"
 *       android:value="plugin_wmpf" />
 *
 * 不声明时默认使用 "plugin_wmpf"。
 */
object MiniGameBridgeConfig {

    private const val TAG = "MiniGameBridgeConfig"

    private const val META_KEY_PLUGIN_MODULE_NAME = "com.tencent.minigame_bridge.PLUGIN_MODULE_NAME"
    private const val DEFAULT_PLUGIN_MODULE_NAME = "plugin_wmpf"

    @Volatile
    private var cachedPluginModuleName: String? = null

    /**
     * 获取小游戏框架的插件模块名。
     * 首次调用时从宿主 App 的 AndroidManifest meta-data 中读取并缓存。
     */
    fun getPluginModuleName(context: Context): String {
        // Double-checked locking. @Volatile makes the cached name visible to other threads without
        // taking the lock.
        return cachedPluginModuleName ?: synchronized(this) {
            cachedPluginModuleName ?: run {
                val name = try {
                    val appInfo = context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                    val meta = appInfo.metaData
                    // A missing meta-data bundle or key falls back to the default name.
                    meta?.getString(META_KEY_PLUGIN_MODULE_NAME) ?: DEFAULT_PLUGIN_MODULE_NAME
                } catch (e: Exception) {
                    Log.e(TAG, "读取 meta-data 失败，使用默认模块名: $DEFAULT_PLUGIN_MODULE_NAME", e)
                    // The default from a failed read is also cached, so the manifest is not read
                    // again in this process.
                    DEFAULT_PLUGIN_MODULE_NAME
                }
                name.also { cachedPluginModuleName = it }
            }
        }
    }

    /** A setting from the host's manifest meta-data (e.g. a server address), null when absent. */
    fun getSetting(context: Context, key: String): String? {
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(key)
        } catch (e: Exception) {
            null
        }
    }
}
