// Stand-in for the INTL SDK core's JSON base class (outside code, not in the tree): maps each
// @JsonProp field of the class and its superclasses to and from a JSON object under its key.
package com.fenvitix.tools.json;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializable {
    public JsonSerializable() {
    }

    public JsonSerializable(String json) {
        try {
            fromJSONObject(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            INTLLog.e("JsonSerializable parse error: " + e.getMessage());
        }
    }

    public JsonSerializable(JSONObject obj) {
        fromJSONObject(obj);
    }

    private void fromJSONObject(JSONObject obj) {
        if (obj == null) {
            return;
        }
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                JsonProp p = f.getAnnotation(JsonProp.class);
                if (p == null || Modifier.isStatic(f.getModifiers()) || !obj.has(p.value())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    if (t == int.class) f.setInt(this, obj.getInt(p.value()));
                    else if (t == long.class) f.setLong(this, obj.getLong(p.value()));
                    else if (t == boolean.class) f.setBoolean(this, obj.getBoolean(p.value()));
                    else if (t == double.class) f.setDouble(this, obj.getDouble(p.value()));
                    else if (t == String.class) f.set(this, obj.isNull(p.value()) ? null : obj.getString(p.value()));
                } catch (JSONException | IllegalAccessException e) {
                    INTLLog.e("JsonSerializable field " + p.value() + ": " + e.getMessage());
                }
            }
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                JsonProp p = f.getAnnotation(JsonProp.class);
                if (p == null || Modifier.isStatic(f.getModifiers()) || obj.has(p.value())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(this);
                    obj.put(p.value(), v == null ? JSONObject.NULL : v);
                } catch (IllegalAccessException e) {
                    INTLLog.e("JsonSerializable field " + p.value() + ": " + e.getMessage());
                }
            }
        }
        return obj;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }
}
