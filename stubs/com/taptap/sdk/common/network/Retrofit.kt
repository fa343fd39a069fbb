/*
 * Stand-in for the TapTap SDK common module's Retrofit setup (the SDK core is not served here).
 * Requests carry the client id (X-Client-Id) and, when a player is signed in, the Authorization
 * that sign-in gives. TapTap's replies {"success": bool, "data": ...} are unwrapped: the data is
 * decoded with TapJson into the method's return type; a refusal throws TapNetworkException.
 */
package com.taptap.sdk.common.network

import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

fun provideRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl.trimEnd('/') + "/")
    .client(TapHttp.sharedClient.newBuilder().addInterceptor(TapReplyInterceptor).build())
    .addConverterFactory(TapJsonConverterFactory)
    .build()

/** Adds the common headers, and turns a refusal into TapNetworkException. */
private object TapReplyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val request = chain.request().newBuilder()
            .also { TapHttp.addCommonHeaders(it, chain.request().method, chain.request().url, true) }
            .build()
        val response = chain.proceed(request)
        TapTime.sync(response.headers.getDate("Date"))
        val reply = try {
            TapJson.json.parseToJsonElement(response.peekBody(Long.MAX_VALUE).string()) as? JsonObject
        } catch (e: Exception) {
            null
        }
        val success = reply?.get("success")?.let { runCatching { it.jsonPrimitive.booleanOrNull }.getOrNull() }
        if (!response.isSuccessful || success == false) {
            val data = reply?.get("data") as? JsonObject
            val err = data?.let {
                runCatching { TapJson.json.decodeFromJsonElement(TapNetworkException.Err.serializer(), it) }.getOrNull()
            } ?: TapNetworkException.Err(code = response.code)
            response.close()
            throw TapNetworkException(response.code, err)
        }
        return response
    }
}

private object TapJsonConverterFactory : Converter.Factory() {
    private val json = "application/json; charset=utf-8".toMediaType()

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *> {
        val serializer = TapJson.json.serializersModule.serializer(type)
        return Converter<ResponseBody, Any?> { body ->
            val reply = TapJson.json.parseToJsonElement(body.string())
            val data = (reply as? JsonObject)?.get("data") ?: JsonNull
            TapJson.json.decodeFromJsonElement(serializer, data)
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody> {
        @Suppress("UNCHECKED_CAST")
        val serializer = TapJson.json.serializersModule.serializer(type) as KSerializer<Any?>
        return Converter<Any?, RequestBody> { value -> TapJson.json.encodeToString(serializer, value).toRequestBody(json) }
    }
}
