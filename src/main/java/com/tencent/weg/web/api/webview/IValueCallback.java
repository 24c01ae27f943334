/*
 * Generic one-method callback that delivers a single value of type T.
 */
package com.tencent.weg.web.api.webview;

public interface IValueCallback<T> {

    public void onReceiveValue(T value);
}
