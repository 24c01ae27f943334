/*
 * Bridges telemetry requests from Unity to the Galileo Android SDK: gaLiLeoHolder sends a method
 * name and JSON payload to the init, span, log or span-info handler, and each returns a long
 * result code. Init must run first; it stores the Unity callback object and method and builds the
 * shared sdk, and until then span and log calls report ERROR_UN_INIT. Span handlers store and find
 * spans through the SpanProvider singleton by name or id. Span, log and span-info results are also
 * pushed back to Unity as JSON through TVSDK.sendToUnity, and clear flushes and resets this shared
 * state.
 */
package com.tencent.tv.core.galileo

import io.opentelemetry.sdk.trace.samplers.Sampler
import com.tencent.galileo.android.sdk.GalileoAndroidSdk
import io.opentelemetry.sdk.resources.Resource
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog

import org.json.JSONObject

/**
 * GaliLeo 相关接口描述
 *
 */
object GaLiLeoUtils {
  /**
   * [KEYS] object
   */
  object KEYS {
    /**
     * Instance
     */
    const val instance = "instance"

    /**
     * Region
     */
    const val region = "region"

    /**
     * Int    (0:Production, 1:Development)
     */
    const val environment = "environment"

    /**
     * Double
     */
    const val samplingRate = "samplingRate"

    /**
     * 环境名称 用于标记相同单元 不同环境上报数据
     */
    const val envName = "envName"

    /**
     * 上报地址
     */
    const val endpoint = "endpoint"

    /**
     * Container名称，用于标记同一Instance下不同容器上报的数据
     */
    const val containerName = "containerName"
    /**
     * Key of a JSON object whose entries become attributes of the general Resource passed to the
     * builder.
     */
    const val resource = "resource"

    /**
     * Resource for traces
     */
    const val traceResource = "traceResource"

    /**
     * Resource for logs
     */
    const val logResource = "logResource"

    /**
     * is open Span
     */
    const val enableSpan = "enableSpan"

    /**
     * init Galileo SDK Target name
     */
    const val target = "target"
  }

  /**
   * [RESULT] object
   */
  object RESULT {

    /**
     * Success
     *
     */
    const val SUCCESS = 200L

    /**
     * Init Error
     *
     */
    const val ERROR_INIT = 1L

    /**
     * UnInit Error
     *
     */
    const val ERROR_UN_INIT = 2L

    /**
     * Log Action Error
     *
     */
    const val ERROR_LOG = 3L

    /**
     * Span Action Error
     *
     */
    const val ERROR_SPAN = 4L
  }

  /**
   * Method name
   */
  private const val METHOD_SPAN_CALLBACK = "SpanActionCallback"
  private const val METHOD_LOG_CALLBACK = "LogReportedCallback"
  private const val METHOD_SPAN_GET_CALLBACK = "SpanInfoCallback"
  private const val METHOD_INIT = "InitGalileo"
  private const val METHOD_SPAN = "SpanAction"
  private const val METHOD_LOG = "LogAction"
  private const val METHOD_GET_SPAN = "GetSpanInfo"
  private const val TAG = "GaLiLeoUtils"
  /**
   * Unity receiver object and method name; every init overwrites them and clear resets them.
   */
  private var gameObj: String = ""
  private var gameCallback: String = ""
  /**
   * Null until init builds it and again after clear; span and log handlers test it to decide on
   * ERROR_UN_INIT.
   */
  private var sdk: GalileoAndroidSdk? = null

  /**
   * unity call callback
   *
   */
  private fun callback(method: String, data: JSONObject) {
    // Every callback reaches the same receiver, tagged with the module name galileo and the
    // callback method name.
    TVSDK.sendToUnity(
      gameObj, gameCallback,
      "galileo", method, data,
    )
  }

  /**
   * init GaLiLeo
   * if target is empty return [RESULT.ERROR_INIT]
   * else return [RESULT.SUCCESS]
   *
   * @param data init params
   * @return long
   */
  private fun initGaliLue(data: JSONObject): Long {
    // The receiver is stored before the target check, so even a failed init replaces the receiver
    // used by later callbacks.
    gameObj = data.optString("gameCallObjName")
    gameCallback = data.optString("gameCallObjMethod")
    var builder = GalileoAndroidSdk.builder()

    val target = data.optString(KEYS.target)
    // A missing target returns before anything is built, so an sdk from an earlier init stays in
    // place; init never sends a callback.
    if (target.isEmpty()) {
      return RESULT.ERROR_INIT
    }
    // Only environment 1 selects Development; 0, a missing key or any other number selects
    // Production.
    builder = builder.target(target)
      .namespace(
        if (data.optInt(KEYS.environment) == 1) {
          "Development"
        } else {
          "Production"
        },
      )
    // org.json optDouble returns NaN when samplingRate is missing or not numeric; every root trace
    // is then sampled.
    builder = builder.sampler(Sampler.parentBased(data.optDouble(KEYS.samplingRate).let { if (it.isNaN()) Sampler.alwaysOn() else Sampler.traceIdRatioBased(it) }))
      .envName(data.optString(KEYS.envName, "test"))
      .endpoint(data.optString(KEYS.endpoint, "https://galileotelemetry.tencent.com"))
      .enableDelayExport(true, TVSDK.getUnityActivity()?.application)
      .startDelayExportTimeSecond(5)
      .enableTrace(data.optBoolean(KEYS.enableSpan, true))
      .isEncrypted(true)
      .regisGlobal(false)
    // The three blocks build separate resources from optional JSON objects; values are read with
    // optString, so numbers and booleans are stored as strings, and an absent object still yields
    // an empty resource.
    run resource@{
      val resourceBuilder = Resource.builder()
      data.optJSONObject(KEYS.resource)?.let {
        val keys = it.keys()
        while (keys.hasNext()) {
          val key = keys.next()
          resourceBuilder.put(key.toString(), it.optString(key.toString()))
        }
      }
      builder = builder.resource(
        resourceBuilder.build(),
      )
    }
    run traceResource@{
      val resourceBuilder = Resource.builder()
      data.optJSONObject(KEYS.traceResource)?.let {
        val keys = it.keys()
        while (keys.hasNext()) {
          val key = keys.next()
          resourceBuilder.put(key.toString(), it.optString(key.toString()))
        }
      }
      builder = builder.traceResource(
        resourceBuilder.build(),
      )
    }
    run logResource@{
      val resourceBuilder = Resource.builder()
      data.optJSONObject(KEYS.logResource)?.let {
        val keys = it.keys()
        while (keys.hasNext()) {
          val key = keys.next()
          resourceBuilder.put(key.toString(), it.optString(key.toString()))
        }
      }
      builder = builder.logResource(
        resourceBuilder.build(),
      )
    }
    //logger adapter
    this@GaLiLeoUtils.sdk = builder.setLogger(GaLiLeoLogAdapter()).build()
    return RESULT.SUCCESS
  }

  /**
   * log action
   * if params error return
   * [RESULT.ERROR_UN_INIT]
   * [RESULT.ERROR_LOG]
   * else success return [RESULT.SUCCESS]
   *
   * @param data log params
   * @return long
   */
  private fun logAction(data: JSONObject): Long {
    // Runs only when an sdk with a log provider exists; otherwise the elvis branch reports
    // ERROR_UN_INIT, and the let result is the code returned by logCallback.
    return this.sdk?.logProvider?.let {
      val logName = data.optString("logSinkName")
      // A blank sink name returns ERROR_LOG without notifying Unity, unlike the success and
      // uninitialised paths.
      if (logName.isBlank()) {
        return@let RESULT.ERROR_LOG
      }
      // A missing severity reads as 0 and so maps to UNDEFINED_SEVERITY_NUMBER.
      val log = it.get(logName).logBuilder()
        .setBody(data.optString("body"))
        .setSeverity(EnumAdapter.getSeverity(data.optInt("severity")))
        .setSeverityText(data.optString("severityText"))
      val attr = io.opentelemetry.api.common.Attributes.builder()
      // Trace and span ids are attached as plain string attributes, empty when the payload omits
      // them.
      attr.put("traceID", data.optString("traceId"))
      attr.put("spanID", data.optString("spanId"))
      val oAtt = data.optJSONObject("attributes")
      if (oAtt != null) {
        val keys = oAtt.keys()
        while (keys.hasNext()) {
          val key = keys.next()
          attr.put(key.toString(), oAtt.optString(key.toString()))
        }
      }
      log.setAttributes(attr.build())

      // The record is tied to the calling thread's current context, not to the span named by the
      // ids above.
      log.setContext(io.opentelemetry.context.Context.current())
        .emit()
      logCallback(RESULT.SUCCESS, "SUCCESS")
    } ?: run {
      logCallback(RESULT.ERROR_UN_INIT, "Un Init")
    }
  }

  /**
   * log report callback
   * returns the given code
   */
  private fun logCallback(code: Long, errorMsg: String): Long {
    callback(
      METHOD_LOG_CALLBACK,
      JSONObject().put("statusCode", code).put("errorMsg", errorMsg),
    )
    return code
  }

  /**
   * span action
   * if params error return
   * [RESULT.ERROR_UN_INIT]
   * [RESULT.ERROR_SPAN]
   * else success return [RESULT.SUCCESS]
   *
   * @param data span params
   * @return long
   */
  private fun span(data: JSONObject): Long {
    // 0,1,2,3(start，addEvent，end，setAllAttributes)
    val action = data.optInt("action")
    // The action is read before the sdk check so the uninitialised callback still reports which
    // action failed; a missing action reads as 0, which is start.
    val sdk = this.sdk ?: run { return spanCallback(action, RESULT.ERROR_UN_INIT, "Un Init") }

    if (action > 3 || action < 0) {
      return spanCallback(action, RESULT.ERROR_SPAN, "span action is invalidated")
    }
    val spanName = data.optString("spanName")
    if (spanName.isBlank()) {
      // A blank span name returns ERROR_SPAN with no callback.
      return RESULT.ERROR_SPAN
    }
    // Only action 0 creates a span, and only when no span with that name is stored; a start for an
    // existing name reuses it, and other actions on an unknown name fail.
    var spanInfo = SpanProvider.getInstance().getSpanByName(spanName)
    if (spanInfo == null && action == 0) {
      spanInfo = SpanProvider.getInstance().newSpan(sdk, data)
    }
    spanInfo ?: run {
      return spanCallback(action, RESULT.ERROR_SPAN, "span is null name: $spanName")
    }
    // has attributes
    val oAtt = data.optJSONObject("attributes")
    // Attributes are applied for any action, not just 3; only action 3 fails when they are missing
    // or empty.
    if (oAtt != null && oAtt.length() > 0) {
      val attr = io.opentelemetry.api.common.Attributes.builder()
      val keys = oAtt.keys()
      while (keys.hasNext()) {
        val key = keys.next()
        attr.put(key.toString(), oAtt.optString(key.toString()))
      }
      spanInfo.span.setAllAttributes(attr.build())
    } else if (action == 3) {
      return spanCallback(action, RESULT.ERROR_SPAN, "span setAllAttributes attr is null")
    }
    // has event
    /**
     * {
     *         name:" event name ",
     *         attributes :{}
     * }
     */
    val oEvent = data.optJSONObject("event")
    // An event with a name and non-empty attributes is added with them, a named event without
    // attributes is added by name, and a nameless event fails only for action 1 and is ignored for
    // other actions.
    if (oEvent != null && oEvent.length() > 0) {
      val eventName = oEvent.optString("name")
      val oEventAtt = oEvent.optJSONObject("attributes")
      if (!eventName.isBlank() && oEventAtt != null && oEventAtt.length() > 0) {
        val eventAttr = io.opentelemetry.api.common.Attributes.builder()
        val eventKeys = oEventAtt.keys()
        while (eventKeys.hasNext()) {
          val key = eventKeys.next()
          eventAttr.put(key.toString(), oEventAtt.optString(key.toString()))
        }
        spanInfo.span.addEvent(eventName, eventAttr.build())
      } else if (!eventName.isBlank()) {
        spanInfo.span.addEvent(eventName)
      } else if (action == 1) {
        return spanCallback(action, RESULT.ERROR_SPAN, "span addEvent eventName is null")
      }
    }
    when (action) {
      /**
       * end span
       */
      2 -> {
        // The status is set only when endStatus is present; 1 gives OK, 2 ERROR, anything else
        // UNSET. After ending, the span is removed from SpanProvider.
        if (data.has("endStatus")) {
          spanInfo.span.setStatus(EnumAdapter.getEndStatus(data.optInt("endStatus")), data.optString("endMsg"))
        }
        spanInfo.span.end()
        SpanProvider.getInstance().remove(spanInfo)
      }
      else -> {
      }
    }
    // Actions 0, 1 and 3 need only the steps above, so they fall through to here and report
    // SUCCESS.
    return spanCallback(action, RESULT.SUCCESS, "SUCCESS")
  }

  /**
   * span callback
   * returns the given code
   */
  private fun spanCallback(action: Int, code: Long, errorMsg: String): Long {
    callback(
      METHOD_SPAN_CALLBACK,
      JSONObject().put("action", action).put("statusCode", code).put("errorMsg", errorMsg),
    )
    return code
  }

  /**
   * get span info by spanId or spanName
   *
   * if span not found return [RESULT.ERROR_SPAN]
   * else return the statusCode written by the span info
   *
   * @param data like:
   * {
   *       "spanId":"123",
   *       "spanName": "test"
   * }
   * @return long
   */
  private fun spanInfoCallback(data: JSONObject): Long {
    val spanName = data.optString("spanName")
    val spanId = data.optString("spanId")
    var spanInfo: SpanProvider.SpanInfo? = null
    // A non-blank spanId wins, the name is used only when the id is blank, and when both are blank
    // no lookup is made and the span-not-found result is sent.
    if (!spanId.isBlank()) {
      spanInfo = SpanProvider.getInstance().getSpanById(spanId)
    } else if (!spanName.isBlank()) {
      spanInfo = SpanProvider.getInstance().getSpanByName(spanName)
    }

    val result = JSONObject()
    if (spanInfo == null) {
      result.put("statusCode", RESULT.ERROR_SPAN)
        .put("errorMsg", "span is null")
    } else {
      // When found, the returned code is whatever statusCode getJsonInfo wrote; optLong yields 0
      // if it wrote none.
      spanInfo.getJsonInfo(result)
    }
    callback(
      METHOD_SPAN_GET_CALLBACK,
      result,
    )
    return result.optLong("statusCode")
  }

  /**
   * Lifecycle stop
   *
   */
  public fun clear() {
    // Spans are cleared before both providers are flushed, then the receiver and sdk are reset so
    // later calls report ERROR_UN_INIT until init runs again; a throw is only logged, and fields
    // after the failing step keep their values.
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
   * GaLiLeo Module関数
   *
   * @param method
   * @param data method params
   * @return result code
   */
  public fun gaLiLeoHolder(method: String, data: JSONObject): Long {
    // Unknown method names return ERROR_LOG without any Unity callback.
    return when (method) {
      METHOD_INIT -> {
        this.initGaliLue(data)
      }

      METHOD_SPAN -> {
        this.span(data)
      }

      METHOD_LOG -> {
        this.logAction(data)
      }

      METHOD_GET_SPAN -> {
        this.spanInfoCallback(data)
      }

      else -> {
        RESULT.ERROR_LOG
      }
    }
  }
}
