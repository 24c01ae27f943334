/*
 * Callback pair that delivers a typed result or an exception.
 */
package com.vk.api.sdk

interface VKApiCallback<T> {
    fun success(result: T)
    fun fail(error: Exception)
}
