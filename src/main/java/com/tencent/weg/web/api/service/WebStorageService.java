/*
 * Key-value storage contract for strings, ints, longs, floats and booleans, with a single remove
 * shared by all types.
 */
package com.tencent.weg.web.api.service;

import com.tencent.weg.web.api.component.service.IWebService;

/**
 * Web存储工具服务
 */
public interface WebStorageService extends IWebService {

    /**
     * Each type has a plain getter, an OrDefault getter that takes a fallback value, and a put
     * method; remove takes only a key.
     */
    String getString(String key);

    String getStringOrDefault(String key, String defValue);

    void putString(String key, String value);

    int getInt(String key);

    int getIntOrDefault(String key, int defValue);

    void putInt(String key, int value);

    long getLong(String key);

    long getLongOrDefault(String key, long defValue);

    void putLong(String key, long value);

    float getFloat(String key);

    float getFloatOrDefault(String key, float defValue);

    void putFloat(String key, float value);

    boolean getBoolean(String key);

    boolean getBooleanOrDefault(String key, boolean defValue);

    void putBoolean(String key, boolean value);

    void remove(String key);

}
