/*
 * Listens for the outcome of one quick-message send and records it as a tracking event. Each
 * instance holds its send id, the quick message and that message's list position. Only a send
 * result whose send id matches its own unregisters the listener from TapRelationInternal and is
 * reported as success or failure.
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
        // Results for other sends are ignored; this callback unregisters on its own result.
        if (quickMsgSendId == message.sendMessageId) {
            TapRelationInternal.unregisterMessageStateCallback(this)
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
