/*
 * Captures one outgoing request (headers, raw body, nid, url, timestamp) and turns it into a JSON
 * record for the monitor, with method fixed at 1. The body is parsed back into JSON only when its
 * text looks like an object or an array. Parse and put failures are counted under JSON_ERROR_COUNT
 * instead of being thrown.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonRequest implements Monitor.JsonProvider {

    public final AppConfig2 config;
    public final Map headers;
    public final byte[] body;
    public final String nid;
    public final String url;
    public final int method;
    public final long time;

    public JsonRequest(AppConfig2 config, HashMap headers, byte[] body, String nid, String url, long time) {
        this.config = config;
        this.headers = headers;
        this.body = body;
        this.nid = nid;
        this.url = url;
        this.method = 1;
        this.time = time;
    }

    @Override
    public JSONObject toJson() {
        JSONObject ret = new JSONObject();

        JSONObject headerObj = new JSONObject();
        Map header = headers;
        if (header != null) {
            try {
                // A non-String key makes the cast throw, which stops the copy; entries copied
                // before that stay in headerObj.
                for (Object o : header.entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    headerObj.put((String) e.getKey(), e.getValue());
                }
            } catch (Throwable ignored) {
            }
        }

        Object body = null;
        if (this.body != null && this.body.length > 0) {
            String text = new String(this.body);
            // Only text wrapped in matching braces or brackets is parsed: "[1,2]" becomes a
            // JSONArray, "{\"a\":1}" a JSONObject, and "ok" leaves body null.
            if (!JsonUtils.isEmpty(text)
                    && ((text.startsWith("{") && text.endsWith("}"))
                    || (text.startsWith("[") && text.endsWith("]")))) {
                try {
                    body = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
                } catch (Throwable throwable) {
                    this.config.appLog.headerManager.addMetric(MetricKey.JSON_ERROR_COUNT, 1);
                    body = null;
                }
            }
        }
        try {
            ret.put("appId", this.config.appLog.appId);
            ret.put("nid", nid);
            ret.put("url", url);
            // In org.json a null value removes the key, so "data" is left out when the body was
            // empty, not JSON-shaped or failed to parse.
            ret.put("data", body);
            ret.put("header", headerObj);
            ret.put("method", method);
            ret.put("time", time);
        } catch (Throwable t) {
            this.config.appLog.headerManager.addMetric(MetricKey.JSON_ERROR_COUNT, 1);
        }
        return ret;
    }
}
