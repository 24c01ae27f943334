/*
 * Converts SpanData into the collector's JSON and provides the grouping and attribute helpers that
 * other exporters call. toJsonResourceSpans buckets spans by resource and then by instrumentation
 * scope, turns each span into an object with toJsonSpan, and hands the buckets to group, which
 * wraps them in the resource and scope nesting. toJsonAttributes writes every attribute set in the
 * output, whether it belongs to a resource, span, event or link. All methods are static and keep
 * no state.
 */
package com.tencent.galileo.exporter.adapter;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.sdk.common.InstrumentationScopeInfo;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.data.EventData;
import io.opentelemetry.sdk.trace.data.LinkData;
import io.opentelemetry.sdk.trace.data.SpanData;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns finished spans into the collector's JSON: resource_spans, grouped by resource, then
 * scope_spans grouped by instrumentation scope. The log and metric exporters share the resource,
 * scope and attribute forms.
 */
public final class JsonSpanAdapter {

    public static JSONArray toJsonResourceSpans(Collection<SpanData> spans) throws JSONException {
        // Nested LinkedHashMaps keep the first-seen order of resources and scopes. Keys are
        // matched by equals, so spans with equal resources land in one group. An empty collection
        // yields an empty array.
        Map<Resource, Map<InstrumentationScopeInfo, JSONArray>> grouped = new LinkedHashMap<>();
        for (SpanData span : spans) {
            grouped.computeIfAbsent(span.getResource(), r -> new LinkedHashMap<>())
                    .computeIfAbsent(span.getInstrumentationScopeInfo(), s -> new JSONArray())
                    .put(toJsonSpan(span));
        }
        return group(grouped, "scope_spans", "spans");
    }

    /**
     * [{"resource":…, scopeKey:[{"scope":…, itemsKey:[items]}]}] for the grouped items.
     */
    public static JSONArray group(Map<Resource, Map<InstrumentationScopeInfo, JSONArray>> grouped,
                                  String scopeKey, String itemsKey) throws JSONException {
        // Example: two spans under resource R with scope A and one under R with scope B give one
        // array element for R, whose scopeKey array holds two entries: A with two items and B with
        // one.
        JSONArray out = new JSONArray();
        for (Map.Entry<Resource, Map<InstrumentationScopeInfo, JSONArray>> r : grouped.entrySet()) {
            JSONArray scopes = new JSONArray();
            for (Map.Entry<InstrumentationScopeInfo, JSONArray> s : r.getValue().entrySet()) {
                JSONObject scope = new JSONObject().put("name", s.getKey().getName());
                // The version is written only when it is present; the scope name is always
                // written.
                if (s.getKey().getVersion() != null) {
                    scope.put("version", s.getKey().getVersion());
                }
                scopes.put(new JSONObject().put("scope", scope).put(itemsKey, s.getValue()));
            }
            // The resource is reduced to its attributes, and no other Resource field is written.
            out.put(new JSONObject()
                    .put("resource", new JSONObject().put("attributes", toJsonAttributes(r.getKey().getAttributes())))
                    .put(scopeKey, scopes));
        }
        return out;
    }

    private static JSONObject toJsonSpan(SpanData span) throws JSONException {
        JSONObject json = new JSONObject()
                .put("trace_id", span.getTraceId())
                .put("span_id", span.getSpanId())
                .put("name", span.getName())
                .put("kind", span.getKind().name())
                .put("start_time_unix_nano", span.getStartEpochNanos())
                .put("end_time_unix_nano", span.getEndEpochNanos())
                .put("attributes", toJsonAttributes(span.getAttributes()))
                .put("status", new JSONObject()
                        .put("code", span.getStatus().getStatusCode().name())
                        .put("message", span.getStatus().getDescription()));
        // Root spans have an invalid parent context, so they carry no parent_span_id key at all.
        if (span.getParentSpanContext().isValid()) {
            json.put("parent_span_id", span.getParentSpanId());
        }
        // events and links are always present, as empty arrays when the span has none.
        JSONArray events = new JSONArray();
        List<EventData> eventList = span.getEvents();
        for (EventData event : eventList) {
            events.put(new JSONObject()
                    .put("name", event.getName())
                    .put("time_unix_nano", event.getEpochNanos())
                    .put("attributes", toJsonAttributes(event.getAttributes())));
        }
        JSONArray links = new JSONArray();
        for (LinkData link : span.getLinks()) {
            links.put(new JSONObject()
                    .put("trace_id", link.getSpanContext().getTraceId())
                    .put("span_id", link.getSpanContext().getSpanId())
                    .put("attributes", toJsonAttributes(link.getAttributes())));
        }
        return json.put("events", events).put("links", links);
    }

    /**
     * [{"key":k,"value":v}] with the value in its JSON type (arrays as arrays).
     */
    public static JSONArray toJsonAttributes(Attributes attributes) {
        JSONArray out = new JSONArray();
        attributes.forEach((key, value) -> {
            try {
                // Array-valued attributes arrive as Lists and become JSON arrays; strings,
                // booleans, longs and doubles are put as they are.
                Object v = value instanceof List ? new JSONArray((List<?>) value) : value;
                out.put(new JSONObject().put("key", key.getKey()).put("value", v));
            } catch (JSONException e) {
                // A non-finite double cannot be written in JSON; that attribute is left out.
            }
        });
        return out;
    }
}
