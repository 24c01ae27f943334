/*
 * Converts between Java maps and lists and org.json objects in both directions. The map and list
 * converters recurse into each other and keep only numbers, strings, booleans, maps and lists,
 * skipping any other value, null included. The JSON-to-map converters recurse only into nested
 * objects; arrays stay as JSONArray values, or become their string form in the string map.
 */
package com.tencent.weg.web.api.util;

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
     * hashMap转json对象
     */
    public static JSONObject hashMapToJson(HashMap<?, ?> hashMap) {
        JSONObject obj = new JSONObject();
        Set<?> keys = hashMap.keySet();
        for (Object keyTmp : keys) {
            try {
                Object value = hashMap.get(keyTmp);
                // Keys of any type become strings, e.g. key 1 becomes "1"; two keys with the same
                // string form overwrite each other.
                String key = String.valueOf(keyTmp);
                if (value instanceof Number) {
                    // Numbers are put as they are, so decimals and longs keep their value.
                    obj.put(key, value);
                } else if (value instanceof String) {
                    obj.put(key, String.valueOf(value));
                } else if (value instanceof Boolean) {
                    obj.put(key, Boolean.valueOf(String.valueOf(value)));
                } else if (value instanceof Map) {
                    // A Map value that is not a HashMap throws ClassCastException on this cast,
                    // the catch swallows it, and that key is left out.
                    obj.put(key, hashMapToJson((HashMap) value));
                } else if (value instanceof List) {
                    obj.put(key, listToJson((List) value));
                }
            } catch (Throwable e) {
                // ignore
            }
        }
        return obj;
    }


    /**
     * list转json array
     */
    public static JSONArray listToJson(List<?> list) {
        JSONArray arr = new JSONArray();
        // Unsupported elements, null included, are skipped, so later indices shift, e.g. [1, null,
        // "a"] becomes [1,"a"].
        for (Object obj : list) {
            if (obj instanceof Number) {
                arr.put(obj);
            } else if (obj instanceof String) {
                arr.put(String.valueOf(obj));
            } else if (obj instanceof Boolean) {
                arr.put(Boolean.valueOf(String.valueOf(obj)));
            } else if (obj instanceof Map) {
                // Any Map is copied into a HashMap before it is converted.
                arr.put(hashMapToJson(new HashMap<>((Map<?, ?>) obj)));
            } else if (obj instanceof List) {
                arr.put(listToJson((List) obj));
            }
        }
        return arr;
    }


    /**
     * json转hashmap
     */
    public static HashMap<String, Object> jsonToHashMap(@Nullable JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects become HashMaps; arrays and JSONObject.NULL are stored as get
                // returns them.
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    value = jsonToHashMap((JSONObject) value);
                }
                map.put(key, value);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop; the map keeps the entries put so far.
            WebLog.e(TAG, "jsonToHashMap error, jsonObject=" + jsonObject, e);
        }
        return map;
    }

    /**
     * json转字符串值的hashmap
     */
    public static HashMap<String, String> jsonToStringHashMap(@Nullable JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    value = jsonToStringHashMap((JSONObject) value);
                }
                // Values are stringified, e.g. 1 becomes "1", a nested object becomes the
                // HashMap's toString such as {a=1}, and an array becomes its JSON text.
                map.put(key, String.valueOf(value));
            }
        } catch (JSONException e) {
            // ignore
        }
        return map;
    }
}
