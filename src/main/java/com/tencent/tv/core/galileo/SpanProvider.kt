/*
 * Keeps started spans in memory so later calls can refer to them by name or span id. newSpan
 * starts a span from the tracer named by "name", can parent or link it to spans already registered
 * by name, and records it in two maps: span id to SpanInfo, and name to span id. A name points
 * only to the latest span started under it, and remove clears the name entry only while it still
 * points at the removed span. One instance is shared through getInstance, and clear() discards it,
 * so the next getInstance starts empty.
 */
package com.tencent.tv.core.galileo

import com.tencent.galileo.android.sdk.GalileoAndroidSdk
import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanBuilder
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import org.json.JSONObject

class SpanProvider {
    /**
     * Span id to SpanInfo. This is the authoritative store.
     */
    private val spanMap = LinkedHashMap<String, SpanInfo>()
    /**
     * Span name to the span id in spanMap.
     */
    private val spanNameMap = LinkedHashMap<String, String>()

    fun clear() {
        spanMap.clear()
        spanNameMap.clear()
        // Code that still holds this instance keeps using its now-empty maps, while the next
        // getInstance creates a fresh one.
        instance = null
    }

    fun getSpanById(spanId: String): SpanInfo? {
        return spanMap[spanId]
    }

    /**
     * Resolves the name to an id and then the id to a SpanInfo. A name whose id is no longer in
     * spanMap gives null.
     */
    fun getSpanByName(spanName: String): SpanInfo? {
        spanNameMap[spanName]?.also {
            return spanMap[it]
        }
        return null
    }

    /**
     * Returns null without starting a span if "name" or "spanName" is blank.
     */
    fun newSpan(sdk: GalileoAndroidSdk, data: JSONObject): SpanInfo? {
        val traceName = data.optString("name")
        if (traceName.isBlank()) {
            return null
        }
        val spanName = data.optString("spanName")
        if (spanName.isBlank()) {
            return null
        }
        val builder = sdk.getTracer(traceName).spanBuilder(spanName)
        // The parent and the link are found by name in this registry. An unknown name leaves the
        // builder's default in place.
        val parentSpan: SpanInfo? = addParent(builder, data.optString("parentSpan"))
        addLink(builder, data.optString("linkSpan"), data.optJSONObject("linkAttributes"))
        val span = builder.startSpan()
        // The parent and link names are stored as given, even when no span was found for them. The
        // parent ids and the serialization string come from the parent only when it was found.
        val spanInfo = SpanInfo(span, spanName, data.optString("parentSpan"), parentSpan?.span?.spanContext?.traceId.getSoftValue(), parentSpan?.span?.spanContext?.spanId.getSoftValue(), parentSpan?.toSerializationStr().getSoftValue(), data.optString("linkSpan"))
        spanMap[span.spanContext.spanId] = spanInfo
        // Reusing a name repoints it to the new span. The older span stays in spanMap and can
        // still be reached by getSpanById.
        spanNameMap[spanName] = span.spanContext.spanId
        return spanInfo
    }

    fun remove(info: SpanInfo) {
        // Removal goes by span id; the name entry is dropped only while it still points to this span.
        val spanId = info.span.spanContext.spanId
        spanMap.remove(spanId)
        if (spanNameMap[info.spanName] == spanId) {
            spanNameMap.remove(info.spanName)
        }
    }

    private fun addParent(builder: SpanBuilder, parentSpanName: String?): SpanInfo? {
        var parentSpan: SpanInfo? = null
        if (!parentSpanName.isNullOrEmpty()) {
            parentSpan = getSpanByName(parentSpanName)
            if (parentSpan != null) {
                // Putting the parent span into the context makes the new span a child that shares
                // the parent's trace id.
                builder.setParent(io.opentelemetry.context.Context.current().with(parentSpan.span))
            }
            TVLog.w(TAG, "newSpan with parent is null :: $parentSpanName")
        }
        return parentSpan
    }

    /**
     * A link is added only when the named span is found. Its attributes are copied as strings.
     */
    private fun addLink(builder: SpanBuilder, linkSpanName: String?, attr: JSONObject?): SpanInfo? {
        var link: SpanInfo? = null
        if (!linkSpanName.isNullOrBlank()) {
            link = getSpanByName(linkSpanName)
            if (link != null) {
                if (attr != null) {
                    val attrMap = Attributes.builder()
                    attr.keys().forEach { key ->
                        attr.optString(key.toString()).also { value ->
                            attrMap.put(key.toString(), value)
                        }
                    }
                    builder.addLink(link.span.spanContext, attrMap.build())
                } else {
                    builder.addLink(link.span.spanContext)
                }
            }
            TVLog.w(TAG, "newSpan with linkSpan is null :: $linkSpanName")
        }
        return link
    }

    /**
     * Describes a live span together with the names and ids of its parent and link, as recorded
     * when it was created.
     */
    data class SpanInfo(val span: Span, val spanName: String, val parentSpanName: String, val parentTraceId:String, val parentSpanId:String, val parentSerializationStr: String, val linkSpanName: String) {

        fun getJsonInfo(info: JSONObject): JSONObject {
            return info
                .put("spanName", spanName)
                .put("traceId", span.spanContext.traceId)
                .put("spanId", span.spanContext.spanId)
                .put("serializationStr", toSerializationStr())
                .put("parentSpanName", parentSpanName)
                .put("parentTraceId", parentTraceId)
                .put("parentSpanId", parentSpanId)
                .put("parentSerializationStr", parentSerializationStr)
                .put("linkSpanName", linkSpanName)
        }

        /**
         * A sampled span gives "00-<traceId>-<spanId>-true". The last field is the Kotlin boolean,
         * not hex flags.
         */
        fun toSerializationStr(): String {
            val context = span.spanContext
            // version-traceId-spanId-sampled
            return String.format("%s-%s-%s-%s", "00", context.traceId, context.spanId, context.traceFlags.isSampled)
        }
    }

    companion object {
        @JvmStatic
        private val TAG = "SpanPool"

        @JvmStatic
        private var instance: SpanProvider? = null

        /**
         * Creates the instance lazily on first use, or after clear() has reset it.
         */
        fun getInstance(): SpanProvider {
            if (instance == null) {
                instance = SpanProvider()
            }
            return instance!!
        }
    }
}
