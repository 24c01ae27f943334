/*
 * Keeps the process-wide SDK config. init loads the cached config from shared preferences on a
 * background coroutine, publishes it once to sdkConfig and queued pendingCallbacks, then fetches a
 * new one from the server. The fetched config is only written back to the cache, so a later init
 * reads it. The ConfigManager lock guards initialized, sdkConfig and pendingCallbacks.
 */
package com.bytedance.tiktok.game.common.config

import android.content.Context
import android.util.Log
import com.bytedance.tiktok.game.api.TTGPSdk
import com.bytedance.tiktok.game.api.base.INetworkService
import com.bytedance.tiktok.game.api.model.AppConfig
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object ConfigManager {

    private val gson = Gson()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; work runs off the main
     * thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    internal val pendingCallbacks = ArrayList<(SDKConfig) -> Unit>()

    @Volatile
    internal var sdkConfig: SDKConfig? = null

    @Volatile
    private var initialized = false

    internal var appContext: Context? = null
    internal var appConfig: AppConfig? = null

    fun init(context: Context, appConfig: AppConfig) {
        // Stored before the initialized check, so a repeated init still replaces context and
        // config but launches nothing.
        this.appContext = context.applicationContext
        this.appConfig = appConfig
        synchronized(this) {
            if (initialized) {
                return
            }
            initialized = true
        }
        // Apply the cached config first, then refresh the cache from the server.
        scope.launch {
            // A missing key, bad JSON or null parse falls back to SDKConfig() defaults, so a
            // non-null config is published.
            val config = appContext?.getSharedPreferences("ttgp_sdk_sp", Context.MODE_PRIVATE)
                ?.getString("sdk_config", null)
                ?.let { raw ->
                    try {
                        gson.fromJson(raw, SDKConfig::class.java)
                    } catch (t: Throwable) {
                        Log.w("ConfigManager", "load sdk config from sp failed", t)
                        null
                    }
                } ?: SDKConfig()

            // If sdkConfig is already set nothing is published; otherwise the queue is copied and
            // cleared under the lock and the callbacks run after it is released.
            val callbacks = synchronized(this@ConfigManager) {
                if (sdkConfig != null) {
                    return@synchronized null
                }
                sdkConfig = config
                val copy = pendingCallbacks.toList()
                pendingCallbacks.clear()
                copy
            }
            callbacks?.forEach { callback -> callback.invoke(config) }

            fetchSdkConfig()
        }
    }

    private suspend fun fetchSdkConfig() {
        val context = appContext ?: return
        try {
            // A null or blank client key skips the request and only logs a warning.
            val clientKey = appConfig?.clientKey?.trim().orEmpty()
            val msg = if (clientKey.isEmpty()) {
                "fetch sdk config skipped: client_key is empty"
            } else {
                val networkService = TTGPSdk.getService(INetworkService::class.java) ?: return
                val configApi = networkService.createHeaderApi(ConfigApi::class.java, true)

                val fetchSDKConfigRequest = FetchSDKConfigRequest(clientKey)
                val response = configApi.fetchConfig(fetchSDKConfigRequest)
                if (!response.isSuccessful) {
                    "fetch sdk config failed: ${response.code()}"
                } else {
                    // A null body, data, v1 or parse result ends the fetch with no log.
                    val body = response.body() ?: return
                    // A null error, or one whose code is exactly "ok", counts as success.
                    if (body.error != null && body.error.code != "ok") {
                        "fetch sdk config error: ${body.error}"
                    } else {
                        val data = body.data ?: return
                        val v1 = data["v1"] ?: return
                        // v1 must be a JSON string whose text is itself the config JSON.
                        if (v1.isJsonPrimitive && v1.asJsonPrimitive.isString) {
                            val raw = v1.asString
                            val config = gson.fromJson(raw, SDKConfig::class.java)
                                ?: return
                            // Caches the re-serialized config, not the raw text; sdkConfig is left
                            // unchanged.
                            gson.toJson(config).let { raw ->
                                context.getSharedPreferences("ttgp_sdk_sp", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("sdk_config", raw)
                                    .apply()
                            }
                            return
                        } else {
                            "fetch sdk config: v1 is not a JSON string"
                        }
                    }
                }
            }
            Log.w("ConfigManager", msg)
        } catch (t: Throwable) {
            // Any exception is logged and swallowed, so init's coroutine ends normally.
            Log.w("ConfigManager", "fetch sdk config error", t)
        }
    }
}
