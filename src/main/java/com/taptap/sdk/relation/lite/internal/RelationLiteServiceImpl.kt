/*
 * Implements the public game-invite call for the current app. It builds a game_invite sharing
 * payload, sends it to one user through the repository, and reports the outcome as a toast and as
 * a tracking event. A random UUID is created for each invite and sent with the request. The
 * failure event also uses that UUID to identify the attempt, because no server message id exists
 * then.
 */
package com.taptap.sdk.relation.lite.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.lite.api.RelationLiteService
import com.taptap.sdk.relation.lite.internal.extensions.getErrorMessage
import com.taptap.sdk.relation.lite.internal.model.MessageParams
import com.taptap.sdk.relation.lite.internal.model.MessageShareRequest
import com.taptap.sdk.relation.lite.internal.model.MessageSharingReq
import com.taptap.sdk.relation.lite.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.lite.internal.track.InviteMessageSendFailEvent
import com.taptap.sdk.relation.lite.internal.track.InviteMessageSendSuccessEvent
import com.taptap.sdk.servicemanager.annotation.Service
import java.util.UUID
import kotlinx.serialization.serializer

/**
 * Impl for [com.taptap.sdk.relation.lite.api.RelationLiteService]
 */
@Service
internal class RelationLiteServiceImpl : RelationLiteService {
    override fun inviteGame(userId: String) {
        val messageParams = MessageParams(objType = "game_invite", objId = TapRelationLiteInternal.tapAppId)
        val uuid = UUID.randomUUID().toString()
        // JSON encoding errors are logged and turned into null instead of stopping the invite, so
        // the request is still sent with the literal fallback text below as its content.
        val content = try {
            val json = TapJson.json
            json.encodeToString(
                json.serializersModule.serializer<MessageSharingReq>(),
                MessageSharingReq(messageParams = messageParams)
            )
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        // Besides the target user id and the payload, the request carries the per-invite UUID,
        // which the failure event reuses.
        RelationLiteRepository.sendSharingMessage(
            MessageShareRequest(
                userId,
                "user",
                "",
                content ?: "json convert error",
                uuid,
            ),
            object : TapTapCallback<SendSharingMessageResult> {
                override fun onSuccess(result: SendSharingMessageResult) {
                    // One success event is sent per message id the server returns; an empty list
                    // sends none but still shows the success toast.
                    result.list.forEach { item ->
                        inviteMessageSendSuccessEvent(userId, item.messageId)
                    }
                    showToast("邀请成功")
                }

                override fun onFail(exception: TapTapException) {
                    // The toast uses the exception's mapped message, with the given default as
                    // fallback; the tracking event gets the raw message, or an empty string when
                    // it is null.
                    showToast(exception.getErrorMessage("邀请失败"))
                    inviteMessageSendFailEvent(
                        userId,
                        uuid,
                        exception.message.orEmpty()
                    )
                }

                override fun onCancel() {
                    super.onCancel()
                }
            }
        )
    }

    /**
     * Success event for a sent invite: the UI context is fixed to the horizontal user card with no
     * follow button, and the server message id goes in extras.
     */
    private fun inviteMessageSendSuccessEvent(cardSdkUserId: String, messageId: String) {
        InviteMessageSendSuccessEvent.Builder()
            .action("messageSendSuccess")
            .page("user_card")
            .objectType("invite_game_online_btn")
            .putCtx("ui_style_type", "horizontal_screen")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("message_id", messageId)
            .putExtras("game_id", TapRelationLiteInternal.tapAppId)
            .build()
            .submit()
    }

    /**
     * Mirrors the success event but leaves out ui_style_type. It adds the failure reason in args
     * and keys the message by the locally created UUID instead of a server id.
     */
    private fun inviteMessageSendFailEvent(
        cardSdkUserId: String,
        sendMessageId: String,
        failedReason: String
    ) {
        InviteMessageSendFailEvent.Builder()
            .action("messageSendFail")
            .page("user_card")
            .objectType("invite_game_online_btn")
            .putArgs("failed_reason", failedReason)
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", cardSdkUserId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("send_message_id", sendMessageId)
            .putExtras("game_id", TapRelationLiteInternal.tapAppId)
            .build()
            .submit()
    }
}
