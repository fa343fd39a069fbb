/*
 * Turns the raw messages of the native layer into typed messages; null means the message is
 * dropped.
 */
package com.taptap.sdk.bifrost.internal.convert

import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage

interface MessageConvertor {
    fun convert(message: RawReceivedMessage): Message?

    fun convert(message: RawSubScribeMessage): Message?
}
