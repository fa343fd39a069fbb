/*
 * Listens for the outcome of one quick-message send and records it as a tracking event. Each
 * instance holds its send id, the quick message and that message's list position. When a send
 * result arrives, the listener first unregisters itself from TapRelationInternal. It then reports
 * success or failure only if the result's send id matches its own.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.QuickMessage

internal class QuickMessageSendCallback(
    private val quickMsgSendId: String,
    private val quickMessage: QuickMessage,
    private val position: Int,
) : MessageSendStateCallback {
    override fun onSendMessageResult(
        isSuccess: Boolean,
        message: MessageItem,
        messageState: Int,
    ) {
        // Unregistering happens before the id check, so the first result delivered removes this
        // listener, even a result for another message.
        TapRelationInternal.unregisterMessageStateCallback(this)

        // Results for other sends are ignored beyond the unregistering above.
        if (quickMsgSendId == message.sendMessageId) {
            if (isSuccess) {
                // Success events carry the server's message id. The friend id is read from the
                // current chatting friend when the result arrives, not captured when the message
                // was sent.
                RelationTracker.track(
                    "messageSendSuccess",
                    "message_detail",
                    "fast_msg",
                    mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    mutableMapOf(),
                    mutableMapOf(
                        "message_id" to message.messageId,
                        "msg_text" to quickMessage.text,
                        "game_id" to TapRelationInternal.tapAppId,
                        "fast_msg_index" to position.toString(),
                        "quick_msg_type" to quickMessage.extraLog.quickMessageType,
                        "quick_msg_id" to quickMessage.extraLog.quickMessageId
                    )
                )
            } else {
                // Failure events have no server message id, so they log the local send id instead,
                // plus a fixed failure reason.
                RelationTracker.track(
                    "messageSendFailed",
                    "message_detail",
                    "fast_msg",
                    mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    mutableMapOf(
                        "failed_reason" to "send quick message failed",
                    ),
                    mutableMapOf(
                        "send_message_id" to quickMsgSendId,
                        "msg_text" to quickMessage.text,
                        "game_id" to TapRelationInternal.tapAppId,
                        "fast_msg_index" to position.toString(),
                        "quick_msg_type" to quickMessage.extraLog.quickMessageType,
                        "quick_msg_id" to quickMessage.extraLog.quickMessageId
                    )
                )
            }
        }

    }
}
