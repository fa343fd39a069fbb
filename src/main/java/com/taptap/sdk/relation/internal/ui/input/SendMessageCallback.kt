/*
 * Reports the outcome of an emoji send to RelationTracker, tied to the send id chosen before the
 * request was made. A failure logs one messageSendFailed event with that send id. A success logs
 * one messageSendSuccess event per returned message, with its message id and tracked type. Both
 * read the current chatting friend and app id when the callback runs, not when the message was
 * sent, so they reflect whatever chat is current when the result arrives.
 */
package com.taptap.sdk.relation.internal.ui.input

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult

internal class SendMessageCallback(private val sendId:String) : TapTapCallback<SendSharingMessageResult>{
    override fun onCancel() {
        super.onCancel()
    }

    /**
     * The message type is fixed to message_emoji here, while success derives it from each returned
     * message.
     */
    override fun onFail(exception: TapTapException) {
        RelationTracker.track(
            "messageSendFailed",
            "message_detail",
            "message",
            mutableMapOf(
                "message_obj_type" to "userMsg",
                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
            ),
            mutableMapOf("failed_reason" to "send message failed"),
            mutableMapOf(
                "game_id" to TapRelationInternal.tapAppId,
                "message_type" to "message_emoji",
                "send_message_id" to sendId,
            )
        )
    }

    override fun onSuccess(result: SendSharingMessageResult) {
        // An empty result list logs no event.
        result.list.forEach {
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
                    "message_id" to it.messageId,
                    "game_id" to TapRelationInternal.tapAppId,
                    "message_type" to it.getTrackMessageType()
                ),
            )
        }
    }


}
