/*
 * Routes a method name and its JSON arguments from gaLiLeoHolder to handlers that build a
 * GalileoAndroidSdk, emit OpenTelemetry log records, switch silent mode and drive spans kept in
 * the SpanProvider singleton. Each handler answers with a JSONObject from TVSDK.createReturnData
 * that carries a RESULT code. The sdk field is the shared state. Initialization must come first,
 * because the log, silent-mode and span handlers return ERROR_UN_INIT while sdk is null. Span
 * calls find spans by name, so a span started by action 0 can be annotated and ended by later
 * calls that use the same spanName.
 */
package com.tencent.tv.core.galileo

import io.opentelemetry.sdk.trace.samplers.Sampler
import com.tencent.galileo.android.sdk.GalileoAndroidSdk
import io.opentelemetry.sdk.resources.Resource
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import org.json.JSONObject

object NewGaLiLeoUtils {
    /**
     * Null until initGaliLue builds it, and null again after clear(). Every handler except the
     * span-info lookup reads it.
     */
    private var sdk: GalileoAndroidSdk? = null

    private const val TAG = "GaLiLeoUtils"

    private const val METHOD_INIT = "InitGalileo"
    private const val METHOD_LOG = "LogAction"
    private const val METHOD_SET_SILENT = "SetSilentMode"
    private const val METHOD_SPAN = "SpanAction"
    private const val METHOD_GET_SPAN = "GetSpanInfo"

    /**
     * Taken from gameCallObjName and gameCallObjMethod on init and blanked by clear(). optString
     * yields an empty string for a missing key.
     */
    private var gameObj = ""
    private var gameCallback = ""

    /**
     * JSON keys read from the init and silent-mode payloads.
     */
    object KEYS {
        const val target = "target"
        const val silentMode = "silentMode"
        const val environment = "environment"
        const val region = "region"
        const val containerName = "containerName"
        const val instance = "instance"
        const val samplingRate = "samplingRate"
        const val envName = "envName"
        const val endpoint = "endpoint"
        const val enableSpan = "enableSpan"
        const val resource = "resource"
        const val traceResource = "traceResource"
        const val logResource = "logResource"
    }

    /**
     * Result codes. SUCCESS is 200 and failures are small numbers. ERROR_LOG is also the answer
     * for an unknown method name.
     */
    object RESULT {
        const val SUCCESS = 200L

        const val ERROR_INIT = 1L
        const val ERROR_UN_INIT = 2L
        const val ERROR_LOG = 3L
        const val ERROR_SPAN = 4L
    }

    private fun createReturnInfo(code: Long, msgInfo: String = ""): JSONObject {
        return TVSDK.createReturnData(code, msgInfo)
    }

    /**
     * The callback names are stored before target is checked, so a call with an empty target still
     * overwrites them and leaves any earlier sdk in place.
     */
    private fun initGaliLue(info: JSONObject): JSONObject {
        gameObj = info.optString("gameCallObjName")
        gameCallback = info.optString("gameCallObjMethod")

        // init GalileoAndroidSdk
        val builder = GalileoAndroidSdk.builder()
        val target = info.optString(KEYS.target)
        if (target.isEmpty()) {
            return createReturnInfo(RESULT.ERROR_INIT)
        }
        // If environment is 1 the namespace is Development, and any other value, including a
        // missing one (0), gives Production. optDouble yields NaN for a missing or non-numeric
        // samplingRate, which falls back to always-on. A rate of 0.25 keeps about a quarter of
        // root traces, and parentBased makes child spans follow the decision of their parent.
        // Export is delayed by 5 seconds and is tied to the application of the Unity activity.
        sdk = builder
            .target(target)
            .namespace(if (info.optInt(KEYS.environment) == 1) "Development" else "Production")
            .sampler(Sampler.parentBased(info.optDouble(KEYS.samplingRate).let { if (it.isNaN()) Sampler.alwaysOn() else Sampler.traceIdRatioBased(it) }))
            .envName(info.optString(KEYS.envName, "test"))
            .endpoint(info.optString(KEYS.endpoint, "https://galileotelemetry.example"))
            .enableDelayExport(true, TVSDK.getUnityActivity()?.application)
            .startDelayExportTimeSecond(5)
            .enableTrace(info.optBoolean(KEYS.enableSpan, true))
            .isEncrypted(true)
            .regisGlobal(false)
            .resource(Resource.builder().run builder@{
                // Each of the resource, traceResource and logResource objects has every entry
                // copied in as a string attribute. A missing object gives an empty Resource.
                info.optJSONObject(KEYS.resource)?.run {
                    this.keys().forEach { key ->
                        this@run.optString(key.toString()).also { value ->
                            this@builder.put(key.toString(), value)
                        }
                    }
                }
                this.build()
            })
            .traceResource(Resource.builder().run builder@{
                info.optJSONObject(KEYS.traceResource)?.run {
                    this.keys().forEach { key ->
                        this@run.optString(key.toString()).also { value ->
                            this@builder.put(key.toString(), value)
                        }
                    }
                }
                this.build()
            })
            .logResource(Resource.builder().run builder@{
                info.optJSONObject(KEYS.logResource)?.run {
                    this.keys().forEach { key ->
                        this@run.optString(key.toString()).also { value ->
                            this@builder.put(key.toString(), value)
                        }
                    }
                }
                this.build()
            })
            .setLogger(GaLiLeoLogAdapter())
            .build()
        // No try block surrounds build(), so any exception it throws reaches the caller of
        // gaLiLeoHolder.
        return createReturnInfo(RESULT.SUCCESS)
    }

    /**
     * The log provider is needed, so a null sdk or logProvider gives ERROR_UN_INIT, and a blank
     * sink name gives ERROR_LOG. EnumAdapter maps the integer severity.
     */
    private fun logAction(info: JSONObject): JSONObject {
        sdk?.logProvider?.let { logProvider ->
            // 日志名称
            val logSinkName = info.optString("logSinkName")
            if (logSinkName.isBlank()) {
                return createReturnInfo(RESULT.ERROR_LOG)
            }

            // logBuilder 配置
            val logBuilder = logProvider.get(logSinkName).logBuilder()
                .setBody(info.optString("body"))
                .setSeverity(EnumAdapter.getSeverity(info.optInt("severity")))
                .setSeverityText(info.optString("severityText"))

            // 日志attributes管理
            val attrMap = io.opentelemetry.api.common.Attributes.builder()

            // These ids are empty when absent.
            attrMap.put("traceID", info.optString("traceId"))
            attrMap.put("spanID", info.optString("spanId"))

            // Each custom attribute is stored as the string form of its JSON value.
            info.optJSONObject("attributes")?.apply {
                keys().forEach { key ->
                    this@apply.optString(key.toString()).also { value ->
                        attrMap.put(key.toString(), value)
                    }
                }
            }
            // 日志attributes 设置完成
            logBuilder.setAttributes(attrMap.build())

            // The record takes the context that is current on the calling thread. The traceId and
            // spanId supplied above only become plain attributes.
            logBuilder.setContext(io.opentelemetry.context.Context.current()).emit()
            return createReturnInfo(RESULT.SUCCESS)
        }
        return createReturnInfo(RESULT.ERROR_UN_INIT, "Un Init")
    }

    /**
     * A silentMode of 1 enters silent mode. Any other value, including a missing key read as 0,
     * exits it.
     */
    private fun setSilentMode(info: JSONObject): JSONObject {
        sdk?.apply {
            val mode = info.optInt(KEYS.silentMode)
            TVLog.d(TAG, "silentMode == $mode")
            when (mode) {
                1 -> {
                    enterSilentMode()
                }
                else -> {
                    exitSilentMode()
                }
            }
            return createReturnInfo(RESULT.SUCCESS)
        }
        return createReturnInfo(RESULT.ERROR_UN_INIT, "Un Init")
    }

    /**
     * Actions 0 to 3 are allowed. Action 0 creates the span if its name is unknown, 1 requires an
     * event name, 2 ends the span and 3 requires attributes. The checks run in order:
     * uninitialized, invalid action, blank name, then lookup.
     */
    private fun span(info: JSONObject): JSONObject {
        val action = info.optInt("action")
        val sdk = sdk
        val actionCount = 3
        // For example, an action of -1 or 4 is rejected, while a missing action reads as 0.
        val allowAction = 0 <= action && action <= actionCount
        if (sdk == null) return spanCallback(
            action,
            RESULT.ERROR_UN_INIT,
            "Un Init"
        )
        if (!allowAction) return spanCallback(
            action,
            RESULT.ERROR_SPAN,
            "span action is invalidated"
        )
        var spanInfo: SpanProvider.SpanInfo? = null
        val spanName = info.optString("spanName")
        // This failure goes straight through createReturnInfo, so its answer has no action field.
        if (spanName.isNullOrBlank()) {
            return createReturnInfo(RESULT.ERROR_SPAN)
        }
        // The name is looked up first, so action 0 with a name already in use annotates the
        // existing span instead of starting a new one. Only action 0 reaches newSpan, which also
        // needs a non-blank "name".
        val span =
            SpanProvider.getInstance().getSpanByName(spanName)
                ?.also {
                    spanInfo = it
                }?.span
                ?: if (action == 0) {
                    SpanProvider.getInstance().newSpan(sdk, info)?.also {
                        spanInfo = it
                    }?.span
                } else {
                    null
                }
        if (span == null) return spanCallback(
            action,
            RESULT.ERROR_SPAN,
            "span is null name: $spanName"
        )

        // Attributes are applied for any action when present. For action 3, a missing or empty
        // object is an error.
        val attr = info.optJSONObject("attributes")
        if (attr == null || attr.length() <= 0) {
            if (action == 3) {
                return spanCallback(action, RESULT.ERROR_SPAN, "span setAllAttributes attr is null")
            }
        } else {
            // attributes管理
            val attrMap = io.opentelemetry.api.common.Attributes.builder()
            attr.keys().forEach { key ->
                attr.optString(key.toString()).also { value ->
                    attrMap.put(key.toString(), value)
                }
            }
            span.setAllAttributes(attrMap.build())
        }

        // A missing or empty event object is skipped, even for action 1. Attributes without an
        // event name are ignored, and for action 1 that case is an error.
        val event = info.optJSONObject("event")
        if (event != null && event.length() > 0) {
            val eventName = event.optString("name")
            val eventAttr = event.optJSONObject("attributes")
            // 可以只有事件名称
            if (eventName.isNullOrBlank() || eventAttr == null || eventAttr.length() <= 0) {
                if (!eventName.isNullOrBlank()) {
                    span.addEvent(eventName)
                } else if (action == 1) {
                    return spanCallback(action, RESULT.ERROR_SPAN, "span addEvent eventName is null")
                }
            } else {
                // 事件attributes管理
                val attrMap = io.opentelemetry.api.common.Attributes.builder()
                eventAttr.keys().forEach { key ->
                    eventAttr.optString(key.toString()).also { value ->
                        attrMap.put(key.toString(), value)
                    }
                }
                span.addEvent(eventName, attrMap.build())
            }
        }
        // endStatus is applied only when the key is present. After end() the span leaves the
        // registry, so a later action 0 can reuse its name.
        if (action == 2) {
            if (info.has("endStatus")) {
                span.setStatus(EnumAdapter.getEndStatus(info.optInt("endStatus")), info.optString("endMsg"))
            }
            span.end()
            spanInfo?.let {
                SpanProvider.getInstance().remove(it) // 删除 spanInfo
            }
        }

        // Both lookup paths set spanInfo whenever span is non-null, so the answer describes the
        // span, including one that has just ended.
        return createReturnInfo(RESULT.SUCCESS).put("spanInfo", spanInfo?.getJsonInfo(JSONObject()))
    }

    /**
     * Echoes the action number next to the result code.
     */
    private fun spanCallback(action: Int, resultCode: Long, resultMsg: String): JSONObject {
        return createReturnInfo(resultCode, resultMsg).put("action", action)
    }

    /**
     * A non-blank spanId takes precedence over spanName, and if both are blank the answer is
     * ERROR_SPAN. getJsonInfo writes the span fields into the success object.
     */
    private fun spanInfoCallback(info: JSONObject): JSONObject {
        val spanName = info.optString("spanName")
        val spanId = info.optString("spanId")
        val spanInfo: SpanProvider.SpanInfo? = if (spanId.isNotBlank()) {
            SpanProvider.getInstance().getSpanById(spanId)
        } else if (spanName.isNotBlank()) {
            SpanProvider.getInstance().getSpanByName(spanName)
        } else {
            null
        }
        spanInfo?.getJsonInfo(createReturnInfo(RESULT.SUCCESS))?.let { return it }
        return createReturnInfo(RESULT.ERROR_SPAN, "span is null")
    }

    /**
     * The span registry and the singleton are dropped first, and spans that are still open are
     * discarded without end(). If a flush throws, the exception is logged and the fields after it
     * keep their values, including sdk.
     */
    fun clear() {
        try {
            SpanProvider.getInstance().clear()
            sdk?.tracerProvider?.forceFlush()
            sdk?.logProvider?.forceFlush()
            gameObj = ""
            gameCallback = ""
            sdk = null
        } catch (e: Throwable) {
            TVLog.e(TAG, "clear exception", e)
        }
    }

    /**
     * Any unknown method name gets ERROR_LOG.
     */
    fun gaLiLeoHolder(method: String, info: JSONObject): JSONObject {
        return when (method) {
            METHOD_INIT -> initGaliLue(info)

            METHOD_SET_SILENT -> setSilentMode(info)

            METHOD_LOG -> logAction(info)

            METHOD_SPAN -> span(info)

            METHOD_GET_SPAN -> spanInfoCallback(info)

            else -> createReturnInfo(RESULT.ERROR_LOG)
        }
    }
}
