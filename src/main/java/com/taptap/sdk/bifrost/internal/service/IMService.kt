/*
 * The realtime IM service: it connects to a Bifrost service with a token, and turns the raw
 * messages the native layer hands back into converted messages for its dispatcher.
 */
package com.taptap.sdk.bifrost.internal.service

import com.taptap.sdk.bifrost.internal.convert.MessageConvertor
import com.taptap.sdk.bifrost.internal.dispatcher.MessageDispatcher
import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawRequestMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage

interface IMService {
    val messageConvertor: MessageConvertor
    val messageDispatcher: MessageDispatcher
    val connected: Boolean

    fun connect(serviceName: String, webSocketURL: String, token: String)

    fun disconnect()

    fun onReceiveMessage(message: RawReceivedMessage)

    fun onRequestMessage(message: RawRequestMessage)

    fun onSubscribeMessage(message: RawSubScribeMessage)
}
