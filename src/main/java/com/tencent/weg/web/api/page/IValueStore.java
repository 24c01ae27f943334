package com.tencent.weg.web.api.page;

import androidx.annotation.Nullable;

/**
 * 页面数据
 */
public interface IValueStore {

    /**
     * 获取值
     *
     * @param key
     * @param defValue 默认值
     */
    <T> T get(String key, Class<T> tClass, T defValue);

    /**
     * 存入值
     */
    <T> void put(String key, T t);

    /**
     * 获取值
     */
    <T> @Nullable T get(String key, Class<T> tClass);

    /**
     * 删除数据
     */
    void remove(String key);

    /**
     * 包含Key
     */
    boolean containsKey(String key);

    /**
     * 清除所有数据
     */
    void clear();

}
