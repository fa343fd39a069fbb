/*
 * Message with service, command, integer error code and raw error bytes, but no request id.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

class RawSubScribeMessage(
    val serviceName: String,
    val serviceCmd: Int,
    val errorCode: Int,
    val errData: ByteArray,
) : Message
