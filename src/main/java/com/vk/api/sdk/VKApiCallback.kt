package com.vk.api.sdk

interface VKApiCallback<T> {
    fun success(result: Any)
    fun fail(error: Exception)
}
