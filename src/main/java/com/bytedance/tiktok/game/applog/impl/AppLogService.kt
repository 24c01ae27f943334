/*
 * Wires the SDK's event-tracking service to the AppLog core. onInit seeds the shared
 * commonParamsMap and waits for the AppLog config, and initAppLogSDK then configures the AppLog
 * singleton and global network settings once and starts it. isInitialized guards against a second
 * initialization and also decides whether onEvent sends anything or drops it. Each event is sent
 * with the current common parameters merged in, and setCommonParams changes what later events
 * carry. The header methods edit the live AppLog header, or a pending map when no header exists
 * yet.
 */
package com.bytedance.tiktok.game.applog.impl

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.bytedance.tiktok.game.api.TTGPSdk
import com.bytedance.tiktok.game.api.base.AbsLifecycleService
import com.bytedance.tiktok.game.api.base.IConfigService
import com.bytedance.tiktok.game.api.model.AppLogConfig
import com.bytedance.tiktok.game.applog.api.CommonParams
import com.bytedance.tiktok.game.applog.api.IAppLogService
import com.bytedance.tiktok.game.applog.api.IEvent
import com.bytedance.tiktok.game.applog.impl.core.AppLog
import com.bytedance.tiktok.game.applog.impl.core.EventSender
import com.bytedance.tiktok.game.applog.impl.core.FeatureStore
import com.bytedance.tiktok.game.applog.impl.core.GameTimerReporter
import com.bytedance.tiktok.game.applog.impl.core.HeaderProvider
import com.bytedance.tiktok.game.applog.impl.core.HostConfig
import com.bytedance.tiktok.game.applog.impl.core.InitConfig
import com.bytedance.tiktok.game.applog.impl.core.JsonUtils
import com.bytedance.tiktok.game.applog.impl.core.Logger
import com.bytedance.tiktok.game.applog.impl.core.NetConfig
import com.bytedance.tiktok.game.applog.impl.core.NetworkTuning
import com.bytedance.tiktok.game.applog.impl.core.StatKey
import com.bytedance.tiktok.game.applog.impl.core.TaskExecutor
import com.bytedance.tiktok.game.applog.impl.core.UpdateConfigTask
import com.bytedance.tiktok.game.applog.impl.core.UriConfig
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal class AppLogService : AbsLifecycleService(), IAppLogService {

    companion object {
        private const val TAG = "AppLogService"
    }

    @Volatile
    private var isInitialized = false

    /**
     * Copied into every event. A concurrent map lets setCommonParams write while onEvent iterates.
     * Values must be non-null, so setCommonParams removes optional keys instead of storing nulls.
     */
    private val commonParamsMap = ConcurrentHashMap<String, Any>()

    /**
     * Each tick becomes a "ttgp_sdk_game_timer" event. Because it goes through onEvent, ticks also
     * carry the common parameters.
     */
    private val gameTimerReporter = GameTimerReporter { activeDurationMs ->
        onEvent(
            "ttgp_sdk_game_timer",
            JSONObject().put("active_duration", activeDurationMs)
        )
    }

    override fun onInit(context: Context) {
        // Without the config service, nothing is seeded and AppLog is never initialized, so
        // onEvent drops every event.
        val configService = TTGPSdk.getService(IConfigService::class.java) ?: return

        configService.getAppConfig()?.let { appConfig ->
            commonParamsMap["ttop_app_id"] = appConfig.appId
            commonParamsMap["ttop_client_key"] = appConfig.clientKey
        }

        // A new random value is made on each onInit call and sent with every event from then on.
        commonParamsMap["active_uuid"] = UUID.randomUUID().toString()

        // Initialization waits for the AppLog config. The channel is read from the app config only
        // when that config arrives.
        configService.waitAppLogConfig { appLogConfig ->
            initAppLogSDK(context, appLogConfig, configService.getAppConfig()?.channel)
        }
    }

    private fun initAppLogSDK(context: Context, logConfig: AppLogConfig, appChannel: String?) {
        // Ignores a repeated config delivery. A failed AppLog.init leaves the flag false, so a
        // later call retries the whole setup.
        if (isInitialized) {
            Log.w(TAG, "AppLog already initialized, skipping.")
            return
        }

        val appId = logConfig.appId
        val appName = logConfig.appName
        StringBuilder("initAppLogSDK. appId=").append(appId).append(", appName=").append(appName)

        // A null channel becomes "default".
        val initConfig = InitConfig(appId, appChannel ?: "default").apply {
            this.appName = appName
            headerProvider = HeaderProvider()
            isAutoTrack = true
            isAbEnabled = true
            isLogEnable = true
        }

        // These settings go on the shared singleton and the global NetworkTuning object before
        // AppLog.init is called. They are applied again on every call that passes the guard.
        val instance = AppLog.instance
        instance.isEncryptEnabled = true
        instance.featureStore.setExtFeature(1L, "encrypt_enable")
        instance.isDauEnabled = true
        NetworkTuning.connectTimeoutMs = 1000L
        NetworkTuning.readTimeoutMs = 60000L
        NetworkTuning.isGzipEnabled = true
        NetworkTuning.retryCount = 1
        instance.enableDau = true

        // 开启 dau_fix 特性：先异步更新配置，再写入特性表
        val dauFixEnabled: Boolean = true
        // The config update is skipped when the executor is disabled or appId is empty. The
        // feature write below runs either way.
        if (!TaskExecutor.isDisabled() && !TextUtils.isEmpty(appId)) {
            TaskExecutor.execute("update_config", UpdateConfigTask(instance, dauFixEnabled))
        }
        val featureStore = instance.featureStore
        // dau_fix is recorded only when the feature store config is enabled. It is stored as the
        // number 1, not as the Boolean, under a lock on featureJson itself. A failed put is only
        // logged.
        if (featureStore.config.enabled) {
            Logger.getInstance().log(8, FeatureStore.LOG_TAG, "setFeature boolean {} = {}", *arrayOf<Any>("dau_fix", dauFixEnabled))
            synchronized(featureStore.featureJson) {
                try {
                    featureStore.featureJson.put("dau_fix", 1)
                } catch (e: Throwable) {
                    Logger.getInstance().log(8, FeatureStore.LOG_TAG, "setFeature json error", *arrayOf<Any>(e))
                }
            }
        }

        initConfig.uriConfig = buildUriConfig(logConfig)

        // Any Exception from init is logged and swallowed. The flag then stays false and the timer
        // never starts, so events keep being dropped.
        try {
            AppLog.init(context, initConfig)
            isInitialized = true
            StringBuilder("AppLog initialized successfully. appId=").append(appId).append(", appName=").append(appName)
            // Runs only after a successful init, so the first timer event cannot be dropped by the
            // isInitialized check.
            gameTimerReporter.start()
        } catch (e: Exception) {
            Log.e(TAG, "AppLog init failed: $e")
        }
    }

    /**
     * Each endpoint is a config domain followed by a fixed path, and the domains are used exactly
     * as given. A domain ending in "/" therefore yields a double slash before "service".
     */
    private fun buildUriConfig(config: AppLogConfig): UriConfig {
        val hostConfig = HostConfig(
            "${config.logDomain}/service/2/device_register/",
            "${config.activeDomain}/service/2/app_alert_check/"
        )
        val netConfig = NetConfig(hostConfig, true, false, false)

        return UriConfig(UriConfig.Builder().apply {
            this.netConfig = netConfig
            // The primary log domain is listed first and the backup second. Realtime events get
            // only one URI.
            appLogUris = arrayOf(
                "${config.logDomain}/service/2/app_log/",
                "${config.backupLogDomain}/service/2/app_log/"
            )
            realtimeUris = arrayOf("${config.realtimeLogDomain}/service/2/app_log/")
            settingsUri = "${config.logDomain}/service/2/log_settings/"
            monitorUri = "${config.logDomain}/service/2/app_log_monitor/"
        })
    }

    /**
     * Removing pending send messages before posting one makes repeated flushes collapse into a
     * single queued send. If eventSender is null nothing is posted, but the flush count is still
     * incremented.
     */
    override fun flushAsync() {
        val instance = AppLog.instance
        // 重新投递消息 14，触发一次发送
        instance.eventSender?.apply {
            handler.removeMessages(EventSender.MSG_SEND)
            handler.sendEmptyMessage(EventSender.MSG_SEND)
        }
        instance.featureStore.incrementStat(StatKey.FLUSH_COUNT, 1)
    }

    override fun getDeviceId(): String? {
        return AppLog.instance.deviceId
    }

    /**
     * Null eventParams is passed through as null. Otherwise the params are wrapped in a new
     * JSONObject.
     */
    override fun onEvent(event: IEvent) {
        val eventName = event.eventName
        val eventParams = event.eventParams
        onEvent(eventName, if (eventParams == null) null else JSONObject(eventParams))
    }

    override fun onEvent(event: String, params: JSONObject?) {
        // There is no queue, so events sent while waiting for the AppLog config are lost.
        if (!isInitialized) {
            Log.w(TAG, "AppLog not initialized, event dropped: $event")
            return
        }
        // Common parameters go in first and caller params are put afterwards, so the caller wins
        // on a clash. Example: common game_user_id "u1" plus param game_user_id "u2" sends "u2".
        val allParams = JSONObject()
        for ((key, value) in commonParamsMap) {
            allParams.put(key, value)
        }
        params?.let { it ->
            for (key in (it.keys() ?: return@let)) {
                allParams.put(key, it.get(key))
            }
        }
        AppLog.instance.sendEvent(event, allParams)
    }

    /**
     * Each call replaces the previous values and affects only events sent after it. The optional
     * fields are removed when null, so stale values from an earlier call do not linger.
     */
    override fun setCommonParams(commonParams: CommonParams) {
        commonParamsMap["ttop_open_id"] = commonParams.ttopOpenId
        commonParamsMap["game_user_id"] = commonParams.gameUserId
        val gameUserNickName = commonParams.gameUserNickName
        if (gameUserNickName != null) {
            commonParamsMap["game_user_nick_name"] = gameUserNickName
        } else {
            commonParamsMap.remove("game_user_nick_name")
        }
        val gameUserIcon = commonParams.gameUserIcon
        if (gameUserIcon != null) {
            commonParamsMap["game_user_icon"] = gameUserIcon
        } else {
            commonParamsMap.remove("game_user_icon")
        }
        val gaid = commonParams.gaid
        if (gaid != null) {
            commonParamsMap["gaid"] = gaid
        } else {
            commonParamsMap.remove("gaid")
        }
    }

    /**
     * An empty key is ignored. The single-entry map fits putHeaders. Before a header exists, the
     * entry is buffered in pendingHeaders instead.
     */
    override fun setHeaderInfo(key: String, value: Any?) {
        val instance = AppLog.instance
        if (!TextUtils.isEmpty(key)) {
            val headers = HashMap<String, Any?>()
            headers[key] = value
            val headerStore = instance.headerStore
            val header = headerStore.header
            if (header != null) {
                header.putHeaders(headers)
            } else {
                headerStore.pendingHeaders.putAll(headers)
            }
        }
    }

    /**
     * An empty key is ignored, and a key missing from the live header changes nothing. When the
     * key is present, it is removed and a fresh copy of the remaining JSON is installed through
     * setHeaderJson.
     */
    override fun removeHeaderInfo(key: String) {
        val instance = AppLog.instance
        if (!TextUtils.isEmpty(key)) {
            val headerStore = instance.headerStore
            val header = headerStore.header
            if (header != null) {
                val headerJson = header.getHeaderJson()
                if (headerJson != null && headerJson.has(key)) {
                    headerJson.remove(key)
                    val copy = JSONObject()
                    JsonUtils.copy(copy, headerJson)
                    header.setHeaderJson(copy)
                }
            } else {
                headerStore.pendingHeaders.remove(key)
            }
        }
    }
}
