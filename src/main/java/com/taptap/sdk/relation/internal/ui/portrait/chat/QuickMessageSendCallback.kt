/*
 * Reports the result of one quick-message send to RelationTracker. The callback removes itself
 * from TapRelationInternal on the first result it receives, before looking at which message the
 * result belongs to. It then logs a success or failure event only when that result's sendMessageId
 * equals quickMsgSendId. Both events name the current chatting friend and carry the quick
 * message's text, its list index and its extraLog type and id.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.QuickMessage

/**
 * 快捷消息发送回调
 */
internal class QuickMessageSendCallback(
    private val quickMsgSendId: String,
    private val quickMessage: QuickMessage,
    private val position: Int
) : MessageSendStateCallback {
    override fun onSendMessageResult(success: Boolean, message: MessageItem, pos: Int) {
        // Results for other sends produce no event; this callback unregisters on its own result.
        if (quickMsgSendId == message.sendMessageId) {
            TapRelationInternal.unregisterMessageStateCallback(this)
            if (success) {
                // The position given at construction is logged as the string fast_msg_index, so
                // index 2 is sent as "2".
                RelationTracker.track(
                    action = "messageSendSuccess",
                    page = "message_detail",
                    objectType = "fast_msg",
                    ctx = mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    extras = mutableMapOf(
                        "message_id" to message.messageId,
                        "msg_text" to quickMessage.text,
                        "game_id" to TapRelationInternal.tapAppId,
                        "fast_msg_index" to position.toString(),
                        "quick_msg_type" to quickMessage.extraLog.quickMessageType,
                        "quick_msg_id" to quickMessage.extraLog.quickMessageId
                    )
                )
            } else {
                // The failure event logs quickMsgSendId under send_message_id instead of
                // message_id, and it adds a fixed failed_reason in pageData. Its other fields
                // match the success event.
                RelationTracker.track(
                    action = "messageSendFailed",
                    page = "message_detail",
                    objectType = "fast_msg",
                    ctx = mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ),
                    args = mutableMapOf("failed_reason" to "send quick message failed"),
                    extras = mutableMapOf(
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

internal fun quickMessageSendCallback(
    quickMsgSendId: String,
    quickMessage: QuickMessage,
    position: Int,
): MessageSendStateCallback = QuickMessageSendCallback(quickMsgSendId, quickMessage, position)
