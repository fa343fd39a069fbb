/*
 * Stand-in for the TapTap SDK kit's HTTP client (the SDK core is not served here), on OkHttp.
 * Paths are resolved against the start options' base URL; without one, against
 * https://<domain>/. Every request carries the client id (X-Client-Id); with
 * enableAuthorization() also the signed-in player's Authorization.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.param.TapHttpJsonParam
import com.taptap.sdk.kit.internal.http.param.TapHttpParam
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

class TapHttp private constructor(
    val module: String,
    val version: String,
    internal val authorize: Boolean,
    private val domain: String?,
    internal val client: OkHttpClient,
) {
    fun get(path: String): TapHttpParam = TapHttpParam(this, "GET", path)

    fun postJson(path: String): TapHttpJsonParam = TapHttpJsonParam(this, path)

    /** PUTs the file at filePath to url. */
    fun put(url: String, filePath: String): TapHttpParam = TapHttpParam(this, "PUT", url, File(filePath))

    internal fun resolve(path: String): HttpUrl {
        if (path.startsWith("http://") || path.startsWith("https://")) return path.toHttpUrl()
        val base = TapTapKit.sdkOptions.baseUrl.ifEmpty { domain?.let { "https://$it/" } ?: "" }
        check(base.isNotEmpty()) { "no base URL for $module" }
        return base.trimEnd('/').plus("/").toHttpUrl().resolve(path.trimStart('/'))
            ?: throw IllegalArgumentException("bad path $path")
    }

    class Builder internal constructor(private val module: String, private val version: String) {
        private var authorize = false
        private var domain: String? = null
        private val client = sharedClient.newBuilder()

        fun enableAuthorization() = apply { authorize = true }

        fun domain(domain: String) = apply { this.domain = domain }

        fun connectTimeout(millis: Long) = apply { client.connectTimeout(millis, TimeUnit.MILLISECONDS) }

        fun writeTimeout(millis: Long) = apply { client.writeTimeout(millis, TimeUnit.MILLISECONDS) }

        fun readTimeout(millis: Long) = apply { client.readTimeout(millis, TimeUnit.MILLISECONDS) }

        fun build() = TapHttp(module, version, authorize, domain, client.build())
    }

    companion object {
        internal val sharedClient = OkHttpClient()

        /** Set by sign-in; gives the Authorization header for a request. */
        @JvmStatic
        @Volatile
        var authorization: TapHttpAuthorization? = null

        @JvmStatic
        fun newBuilder(module: String, version: String) = Builder(module, version)

        /** The headers every request to TapTap's services carries. */
        internal fun addCommonHeaders(request: Request.Builder, method: String, url: HttpUrl, authorize: Boolean) {
            request.header("X-Client-Id", TapTapKit.sdkOptions.clientId)
            if (authorize) authorization?.header(method, url.toString())?.let { request.header("Authorization", it) }
        }
    }
}
