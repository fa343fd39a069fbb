/*
 * Waits for the outcome of one sent message, identified by msgSendId, then updates the chat list
 * and logs a tracking event. On success it replaces the matching local item in the fragment's
 * adapter with the reported MessageItem, carries over the send state and redraws that row. On
 * failure it only logs the failure along with the send id.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.MessageItem

private class MessageSendCallback(
    private val msgSendId: String,
    private val fragment: PortraitChatFragment
) :
    MessageSendStateCallback {
    override fun onSendMessageResult(success: Boolean, messageItem: MessageItem, sendState: Int) {
        // Results whose sendMessageId differs from this callback's msgSendId are ignored; the
        // callback unregisters itself on its own message's result.
        if (msgSendId != messageItem.sendMessageId)
            return
        TapRelationInternal.unregisterMessageStateCallback(this)
        if (success) {
            fragment.messageAdapter.messageList
                .firstOrNull { it.sendMessageId == messageItem.sendMessageId }
                ?.let {
                    // indexOf returns the position of the first equal item; for example, target is
                    // 2 when it is the third row.
                    val target = fragment.messageAdapter.messageList.indexOf(it)
                    messageItem.sendParams.sendState = sendState
                    fragment.messageAdapter.messageList[target] = messageItem
                    // Only the notification is posted to the main thread; the list entry itself is
                    // replaced on the calling thread.
                    runOnMain {
                        // A non-null payload such as Unit asks RecyclerView for a partial rebind
                        // of just this row.
                        fragment.messageAdapter.notifyItemChanged(target, Unit)
                    }
                }
            RelationTracker.track(
                "messageSendSuccess",
                "message_detail",
                "message",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                mutableMapOf(),
                mutableMapOf(
                    "message_id" to messageItem.messageId,
                    "game_id" to TapRelationInternal.tapAppId,
                    "message_type" to "message_words"
                )
            )
        } else {
            RelationTracker.track(
                "messageSendFailed",
                "message_detail",
                "message",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                mutableMapOf(
                    "failed_reason" to "send message failed"
                ),
                mutableMapOf(
                    "game_id" to TapRelationInternal.tapAppId,
                    "message_type" to "message_words",
                    "send_message_id" to msgSendId
                )
            )
        }
    }
}

internal fun sendCallback(msgSendId: String, fragment: PortraitChatFragment): MessageSendStateCallback =
    MessageSendCallback(msgSendId, fragment)
