/*
 * Told the outcome of each message sent: sendState 2 when it was sent, 3 when it failed.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.relation.internal.model.MessageItem

interface MessageSendStateCallback {
    fun onSendMessageResult(success: Boolean, message: MessageItem, sendState: Int)
}
