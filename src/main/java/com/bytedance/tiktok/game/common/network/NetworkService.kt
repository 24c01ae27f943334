/*
 * Builds Retrofit API clients on one shared OkHttp client, using a base URL from the host app's
 * manifest. The add and remove methods maintain a thread-safe map of common headers.
 * createHeaderApi's interceptor copies that map onto each request and forces a JSON content type.
 * When signing is requested, it also signs the body with the app's client key and adds signature,
 * timestamp, expiry and app id headers. Plain createApi clients get none of these headers.
 */
package com.bytedance.tiktok.game.common.network

import android.content.pm.PackageManager
import android.util.Log
import com.bytedance.tiktok.game.api.TTGPSdk
import com.bytedance.tiktok.game.api.base.IConfigService
import com.bytedance.tiktok.game.api.base.INetworkService
import com.bytedance.tiktok.game.common.config.ConfigManager
import com.bytedance.tiktok.game.common.config.HmacSigner
import com.bytedance.tiktok.game.common.config.OkHttpClientHolder
import com.bytedance.tiktok.game.common.config.SignParams
import okhttp3.Interceptor
import okhttp3.Request
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

class NetworkService : INetworkService {
    /**
     * A concurrent map is used because interceptors read it on OkHttp threads while callers may
     * add or remove entries.
     */
    private val commonHeaders = ConcurrentHashMap<String, String>()

    override fun <T> createApi(serviceClass: Class<T>): T = createApi(serviceClass, null)

    private fun <T> createApi(serviceClass: Class<T>, interceptor: Interceptor?): T {
        // newBuilder makes a client that shares the holder's pools and settings and adds the
        // interceptor, leaving the shared client unchanged.
        val client = if (interceptor != null) {
            OkHttpClientHolder.httpClient.newBuilder()
                .addInterceptor(interceptor)
                .build()
        } else {
            OkHttpClientHolder.httpClient
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)
    }

    private fun createBaseHeader(original: Request): Request.Builder {
        val builder = original.newBuilder()
            .header("Content-Type", "application/json")
        for ((key, value) in commonHeaders) {
            builder.header(key, value)
        }
        return builder
    }

    override fun addCommonHeader(key: String, value: String) {
        // Blank keys or values are ignored, and a repeated key replaces its earlier value.
        if (key.isBlank() || value.isBlank()) return
        commonHeaders[key] = value
    }

    override fun addCommonHeaders(headers: Map<String, String>) {
        for ((key, value) in headers) {
            addCommonHeader(key, value)
        }
    }

    override fun <T> createHeaderApi(
        apiClass: Class<T>,
        needsSignature: Boolean,
    ): T {
        val appConfig = TTGPSdk.getService(IConfigService::class.java)?.getAppConfig()
        if (appConfig == null) {
            Log.w(TAG, "createHeaderApi called before SDK init; appConfig is null")
        }
        // This value is read once, when the API is created, while signing reads the config again
        // for each request. An API created before init therefore never sends the Appid header.
        val appId = appConfig?.appId.orEmpty()
        return createApi(apiClass, Interceptor { chain ->
            val req: Request = chain.request()
            val requestBuilder = createBaseHeader(req)
            if (needsSignature) {
                // The body is written into a buffer and read as UTF-8 text for signing; a request
                // without a body signs an empty string.
                val bodyBytes = Buffer().also { buffer ->
                    req.body?.writeTo(buffer)
                }.readUtf8()
                val appConfigInner = TTGPSdk.getService(IConfigService::class.java)?.getAppConfig()
                val signParams = SignParams(
                    appId = appConfigInner?.appId.orEmpty(),
                    timestamp = if (appConfigInner == null) 0L else System.currentTimeMillis() / 1000,
                    expire = if (appConfigInner == null) 0L else 300L,
                    clientKey = appConfigInner?.clientKey.orEmpty(),
                    body = if (appConfigInner == null) "" else bodyBytes,
                )
                if (signParams.clientKey.isBlank()) {
                    Log.w(TAG, "skip signature headers: clientKey is empty")
                } else {
                    // Any exception from signing is logged, and the request is sent without a
                    // signature instead of failing.
                    runCatching {
                        val signature = HmacSigner.sign(signParams)
                        requestBuilder
                            .addHeader("Ttgp-Sdk-Signature", signature)
                            .addHeader("Ttgp-Sdk-Ts", signParams.timestamp.toString())
                            .addHeader("Ttgp-Sdk-Expire", signParams.expire.toString())
                    }.onFailure { e ->
                        Log.e(TAG, "generate signature failed, continue without signature", e)
                    }
                }
                if (appId.isNotBlank()) {
                    requestBuilder.addHeader("Ttgp-Sdk-Appid", appId)
                }
            }
            val request = requestBuilder.method(req.method, req.body).build()
            chain.proceed(request)
        })
    }

    override fun createTokenHeader(accessToken: String): String = "Bearer $accessToken"

    override fun removeCommonHeader(key: String) {
        if (key.isBlank()) return
        commonHeaders.remove(key)
    }

    companion object {
        private const val TAG = "NetworkService"
        private const val BASE_URL = "https://game-api.example"
        /** Manifest meta-data of the host app that points the SDK at its server; BASE_URL without it. */
        const val META_BASE_URL = "com.bytedance.tiktok.game.BASE_URL"

        /**
         * This is read on every createApi call. It falls back to BASE_URL when there is no app
         * context, no meta-data, or no META_BASE_URL entry.
         */
        private fun baseUrl(): String = ConfigManager.appContext?.let { ctx ->
            ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(META_BASE_URL)
        } ?: BASE_URL
    }
}
