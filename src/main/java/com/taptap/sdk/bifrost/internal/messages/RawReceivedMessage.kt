/*
 * Plain-class Message with raw payload bytes; instances compare by reference, not content.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

class RawReceivedMessage(
    val serviceName: String,
    val serviceCmd: Int,
    val data: ByteArray,
) : Message
