/*
 * Turns TapRepResultCallback outcomes into JSON strings for an engine bridge. Each outcome builds
 * an EngineBridgeResult, encodes it with TapJson, and hands the text to the EngineBridgeCallback.
 * If encoding throws, the exception is logged and the literal "json convert error" is passed
 * instead. So the bridge callback receives exactly one string per outcome, even when serialization
 * fails.
 */
package com.taptap.sdk.rep.enginebridge

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeResult
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.rep.internal.TapRepResultCallback
import kotlinx.serialization.serializer

internal class BridgeRepServiceImplOpenCallback(
    private val callback: EngineBridgeCallback,
) : TapRepResultCallback {
    override fun onRepFail(
        errorCode: Int,
        errorMessage: String,
    ) {
        TapLogger.logi(TAG, "open fail, errorCode=$errorCode, errorMessage=$errorMessage")
        // The error code and message are passed through unchanged. For example, onRepFail(5, "x")
        // builds EngineBridgeResult(5, "x") before it is encoded.
        val bridgeResult = EngineBridgeResult<String>(errorCode, errorMessage)
        val result =
            try {
                val json = TapJson.json
                json.encodeToString(json.serializersModule.serializer<EngineBridgeResult<String>>(), bridgeResult)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        callback.onResult(result ?: "json convert error")
    }

    override fun onRepSuccess() {
        TapLogger.logi(TAG, "open success")
        // Success is marked by code 0 with a null message, which is the same shape the failure
        // path uses.
        val bridgeResult = EngineBridgeResult<String>(0, null)
        val result =
            try {
                val json = TapJson.json
                json.encodeToString(json.serializersModule.serializer<EngineBridgeResult<String>>(), bridgeResult)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        callback.onResult(result ?: "json convert error")
    }

    companion object {
        private const val TAG = "BridgeRepService"
    }
}
