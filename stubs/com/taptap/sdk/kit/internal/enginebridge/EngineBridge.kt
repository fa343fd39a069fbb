/*
 * Stand-in for the TapTap SDK kit's game-engine bridge types (the SDK core is not served here): a
 * result encoded as JSON and handed to the engine's callback.
 */
package com.taptap.sdk.kit.internal.enginebridge

import kotlinx.serialization.Serializable

fun interface EngineBridgeCallback {
    fun onResult(result: String)
}

@Serializable
class EngineBridgeResult<T>(val code: Int, val message: String?, val content: T? = null)
