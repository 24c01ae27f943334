/*
 * Converts between org.json objects and Java maps and lists for the offline package code.
 * hashMapToJson and listToJson call each other to turn nested maps and lists into JSONObject and
 * JSONArray trees, which OfflinePackageLog.report uses to serialize event arguments; the two
 * jsonTo methods go the other way, recursing only into nested objects.
 */
package com.tencent.weg.web.offlinepackage.util;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    private static final String TAG = "JSONUtil";

    /**
     * Converts only Number, String, Boolean, Map and List values; null and other types are left
     * out. Numbers are put as they are, so decimals and longs keep their value. A Map that is not a
     * HashMap throws, and the catch drops just that entry.
     */
    public static JSONObject hashMapToJson(HashMap<?, ?> map) {
        JSONObject jsonObject = new JSONObject();
        Set<?> keys = map.keySet();
        // Keys pass through String.valueOf, so a null key becomes "null" and keys with equal text,
        // such as 1 and "1", overwrite each other in the output.
        for (Object key : keys) {
            try {
                Object value = map.get(key);
                String stringKey = String.valueOf(key);
                if (value instanceof Number) {
                    jsonObject.put(stringKey, value);
                } else if (value instanceof String) {
                    jsonObject.put(stringKey, String.valueOf(value));
                } else if (value instanceof Boolean) {
                    jsonObject.put(stringKey, Boolean.valueOf(String.valueOf(value)));
                } else if (value instanceof Map) {
                    jsonObject.put(stringKey, hashMapToJson((HashMap<?, ?>) value));
                } else if (value instanceof List) {
                    jsonObject.put(stringKey, listToJson((List<?>) value));
                }
            } catch (Throwable e) {
                // 不处理
            }
        }
        return jsonObject;
    }

    /**
     * Nested objects become HashMaps while arrays stay JSONArray and JSON null stays
     * JSONObject.NULL; null input gives an empty map, and a JSONException ends the loop but keeps
     * the entries read so far.
     */
    public static HashMap<String, Object> jsonToHashMap(@Nullable JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                Object value = jsonObject.get(name);
                if (value instanceof JSONObject) {
                    value = jsonToHashMap((JSONObject) value);
                }
                map.put(name, value);
            }
        } catch (JSONException e) {
            OfflinePackageLog.e(TAG, "jsonToHashMap error, jsonObject=" + jsonObject, e);
        }
        return map;
    }

    /**
     * Every value is stored as its String.valueOf text, so a nested object becomes the HashMap's
     * toString rather than JSON, e.g. {"a":{"b":1}} gives a mapped to "{b=1}", while an array
     * keeps its JSON text such as "[1,2]".
     */
    public static HashMap<String, String> jsonToStringHashMap(@Nullable JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                Object value = jsonObject.get(name);
                if (value instanceof JSONObject) {
                    value = jsonToStringHashMap((JSONObject) value);
                }
                map.put(name, String.valueOf(value));
            }
        } catch (JSONException e) {
            // 不可能发生
        }
        return map;
    }

    /**
     * Same type rules as hashMapToJson, but without a catch; any Map is copied into a HashMap
     * before it is converted.
     */
    public static JSONArray listToJson(List<?> list) {
        JSONArray jsonArray = new JSONArray();
        // Entries of other types, including null, are skipped, so the array can be shorter than
        // the list and later indexes shift.
        for (Object value : list) {
            if (value instanceof Number) {
                jsonArray.put(value);
            } else if (value instanceof String) {
                jsonArray.put(String.valueOf(value));
            } else if (value instanceof Boolean) {
                jsonArray.put(Boolean.valueOf(String.valueOf(value)));
            } else if (value instanceof Map) {
                jsonArray.put(hashMapToJson(new HashMap<>((Map<?, ?>) value)));
            } else if (value instanceof List) {
                jsonArray.put(listToJson((List<?>) value));
            }
        }
        return jsonArray;
    }
}
