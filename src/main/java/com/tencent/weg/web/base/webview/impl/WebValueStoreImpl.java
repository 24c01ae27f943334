/*
 * Per-view key/value store backed by a ConcurrentHashMap, read with a class check so wrong-typed
 * values come back as null or as the default.
 */
package com.tencent.weg.web.base.webview.impl;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.page.IValueStore;

import java.util.concurrent.ConcurrentHashMap;

public class WebValueStoreImpl implements IValueStore {

    /**
     * 线程安全的k,v存储Map
     */
    private final ConcurrentHashMap<String, Object> valueStoreMap = new ConcurrentHashMap<>();

    @Override
    public void clear() {
        valueStoreMap.clear();
    }

    @Override
    public boolean containsKey(String key) {
        return valueStoreMap.containsKey(key);
    }

    /**
     * Returns null for a missing key, a null type or a value of another type; for example a stored
     * Integer read with Long.class gives null.
     */
    @Override
    @Nullable
    public <T> T get(String key, Class<T> type) {
        Object value = valueStoreMap.get(key);
        if (type != null && type.isInstance(value)) {
            return (T) value;
        }
        return null;
    }

    /**
     * The default covers both a missing key and a type mismatch.
     */
    @Override
    public <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = get(key, type);
        if (value == null) {
            return defaultValue;
        }
        return (T) value;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so put with either throws
     * NullPointerException.
     */
    @Override
    public <T> void put(String key, T value) {
        valueStoreMap.put(key, value);
    }

    @Override
    public void remove(String key) {
        valueStoreMap.remove(key);
    }

}
