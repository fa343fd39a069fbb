/*
 * Hands converted messages on to the collectors of its shared flow.
 */
package com.taptap.sdk.bifrost.internal.dispatcher

import com.taptap.sdk.bifrost.internal.Message
import kotlinx.coroutines.flow.MutableSharedFlow

interface MessageDispatcher {
    val messages: MutableSharedFlow<Message>

    fun dispatch(message: Message)
}
