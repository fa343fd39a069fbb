/*
 * Stand-in for the TapTap SDK kit's request description (the SDK core is not served here): a
 * method, a path or URL, its query and headers, and the body.
 */
package com.taptap.sdk.kit.internal.http.param

import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapHttpBackoffHandler
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

open class TapHttpParam internal constructor(
    internal val http: TapHttp,
    val method: String,
    val path: String,
    private val file: File? = null,
) {
    private val query = LinkedHashMap<String, String>()
    private val headers = LinkedHashMap<String, String>()

    /** Paces the retries of this request. */
    val backoffHandler = TapHttpBackoffHandler()

    fun addQuery(key: String, value: String) = apply { query[key] = value }

    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    internal open fun body(): RequestBody? =
        file?.asRequestBody(headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value?.toMediaTypeOrNull())

    internal fun toRequest(): Request {
        val url = http.resolve(path).newBuilder().apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        val request = Request.Builder().url(url).method(method, body())
        TapHttp.addCommonHeaders(request, method, url, http.authorize)
        headers.forEach { (k, v) -> request.header(k, v) }
        return request.build()
    }

    override fun toString(): String = "$method $path query=${query.keys} headers=${headers.keys}"
}
