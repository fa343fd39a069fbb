/*
 * Pushes each dispatched message into the shared flow that collectors read.
 */
package com.taptap.sdk.bifrost.internal.dispatcher

import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.relation.internal.TapRelationInternal
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class DefaultMessageDispatcher(
    override val messages: MutableSharedFlow<Message>,
) : MessageDispatcher {
    override fun dispatch(message: Message) {
        // Launching lets the non-suspending dispatch return at once, while emit may suspend until
        // subscribers have buffer room.
        TapRelationInternal.realtimeMessageScope.launch {
            messages.emit(message)
        }
    }
}
