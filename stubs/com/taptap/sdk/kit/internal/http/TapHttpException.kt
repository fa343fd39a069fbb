/*
 * Stand-in for the TapTap SDK kit's HTTP errors (the SDK core is not served here). TapTap's
 * services reply {"success": bool, "data": ...}; a refusal carries {"code", "error", "msg"} in
 * data and becomes a ServerError.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.exception.TapTapException
import kotlinx.serialization.Serializable

open class TapHttpException(message: String?, cause: Throwable? = null) : TapTapException(message) {
    init {
        if (cause != null) initCause(cause)
    }

    /** The service refused the request (HTTP status, and the reply's error). */
    class ServerError(val status: Int, val error: ErrorData) :
        TapHttpException(error.msg ?: error.error ?: "HTTP $status")

    @Serializable
    class ErrorData(val code: Int = 0, val error: String? = null, val msg: String? = null)
}
