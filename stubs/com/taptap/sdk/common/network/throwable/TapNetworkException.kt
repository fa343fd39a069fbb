/*
 * Stand-in for the TapTap SDK common module's network errors (the SDK core is not served here):
 * TapTap's services refused a request made through provideRetrofit; err is the reply's
 * {"code", "error", "msg"}.
 */
package com.taptap.sdk.common.network.throwable

import kotlinx.serialization.Serializable
import java.io.IOException

class TapNetworkException(val status: Int, val err: Err) : IOException(err.msg.ifEmpty { "HTTP $status" }) {
    @Serializable
    data class Err(val code: Int = 0, val error: String = "", val msg: String = "")
}

/** The error names TapTap's services give. */
enum class ApiErr(val err: String) {
    INVALID_CLIENT("invalid_client"),
    INVALID_REQUEST("invalid_request"),
}
