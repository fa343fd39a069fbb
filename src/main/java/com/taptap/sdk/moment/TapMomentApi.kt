/*
 * Builds this module's HTTP client and a generic GET helper. The host is picked from
 * TapMomentInternal.regionType and the RND flag, but netApi is built lazily, so the host is fixed
 * at its first use. get copies query and headers onto the request, decodes the response's data
 * object into T, and runs the call with the SDK default retry policy, returning a Result.
 */
package com.taptap.sdk.moment

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object TapMomentApi {
    private val host: String
        get() {
            return when (
                TapMomentInternal.regionType
            ) {
                // Only GLOBAL selects the global hosts; every other region, CN included, falls
                // through to the else branch.
                RegionType.GLOBAL -> {
                    if (TapTapKit.isRND()) {
                        "api-rnd.global.example"
                    } else {
                        "api.global.example"
                    }
                }

                else -> {
                    if (TapTapKit.isRND()) {
                        "api-rnd.cn.example"
                    } else {
                        "api.cn.example"
                    }
                }
            }
        }

    val netApi: TapHttp by lazy {
        TapHttp.newBuilder("TapMoment", "4.9.2")
            .enableAuthorization()
            .domain(host)
            .connectTimeout(10 * 1000L)
            .writeTimeout(5 * 1000L)
            .readTimeout(5 * 1000L)
            .build()
    }

    /**
     * Inline with a reified T so that the type reaches the decoder; a public inline function may
     * only use public members, which is why netApi is public.
     */
    suspend inline fun <reified T> get(
        path: String,
        query: Map<String, String>,
        headers: Map<String, String> = mapOf(),
    ): Result<T> {
        val param = netApi.get(path).also { param ->
            query.forEach {
                param.addQuery(it.key, it.value)
            }
            headers.forEach { header ->
                param.addHeader(header.key, header.value)
            }
        }

        return TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser { data: JsonObject? ->
                data?.let {
                    try {
                        TapJson.json.decodeFromJsonElement<T?>(it)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", null, e)
                        null
                    }
                }
            },
            TapHttpRetry.SdkDefault(backoffHandler = param.backoffHandler)
        ).enqueueResult()
    }
}
