/*
 * Message with request id, service, command, raw Int error code and error bytes;
 * BifrostErrorCode.from maps the code, null if unknown.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

class RawRequestMessage(
    val requestId: Long,
    val serviceName: String,
    val serviceCmd: Int,
    val errorCode: Int,
    val errData: ByteArray,
) : Message
