/*
 * Opens a chat with a user and sends game invites, reporting each invite's result as tracking
 * events and a toast. inviteGame builds a sharing request, serializes it to JSON and passes it to
 * RelationApi.sendSharingMessage with a callback. On success, one success event is sent for each
 * message the server returns. On failure, one fail event is sent, keyed by the send id generated
 * locally. Both event builders read the app id through the initializer service, which is looked up
 * from ServiceManager.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.api.RelationService
import com.taptap.sdk.relation.internal.extensions.getErrorMessage
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.track.InviteMessageSendFailEvent
import com.taptap.sdk.relation.internal.track.InviteMessageSendSuccessEvent
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.annotation.Service
import java.util.UUID
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

@Service
internal class RelationServiceImpl : RelationService {

    /**
     * Looked up only when an event is first built; the `as` cast throws if ServiceManager returns
     * anything other than an InitializerService.
     */
    private val initializerService: InitializerService by lazy {
        ServiceManager.getService(InitializerService::class.java) as InitializerService
    }

    private fun inviteMessageSendFailEvent(
        userId: String,
        messageId: String,
        failedReason: String
    ) {
        // Unlike the success event, this event records the locally generated send id under
        // send_message_id. A missing app id becomes an empty game_id.
        InviteMessageSendFailEvent.Builder()
            .action("messageSendFail")
            .page("user_card")
            .objectType("invite_game_online_btn")
            .putArgs("failed_reason", failedReason)
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", userId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("send_message_id", messageId)
            .putExtras(
                "game_id",
                initializerService.appId?.toString() ?: ""
            )
            .build()
            .submit()
    }

    /**
     * Records the server-assigned message id under message_id and adds the ui_style_type context,
     * which the fail event lacks.
     */
    private fun inviteMessageSendSuccessEvent(
        userId: String,
        messageId: String
    ) {
        InviteMessageSendSuccessEvent.Builder()
            .action("messageSendSuccess")
            .page("user_card")
            .objectType("invite_game_online_btn")
            .putCtx("ui_style_type", "horizontal_screen")
            .putCtx("has_follow_btn", "0")
            .putCtx("card_sdk_user_id", userId)
            .putExtras("message_type", "message_invite_game_online")
            .putExtras("message_id", messageId)
            .putExtras(
                "game_id",
                initializerService.appId?.toString() ?: ""
            )
            .build()
            .submit()
    }


    override fun chatFriend(userId: String) {
        TapRelationInternal.startMessenger(userId)
    }

    override fun inviteGame(userId: String) {


        // A fresh id for each invite; the request is sent under it, and the fail event reports it
        // because no server ids exist on failure.
        val sendId = UUID.randomUUID().toString()

        val req = MessageSharingReq(
            messageParams = MessageParams(objType = "game_invite")
        )
        // Serialization errors are logged and replaced by a fallback text
        val content = try {
            // The serializer is looked up by the reified type from the shared Json module, so
            // contextual serializers registered there are respected.
            val json: Json = TapJson.json
            @Suppress("UNCHECKED_CAST")
            json.encodeToString(
                json.serializersModule.serializer(typeOf<MessageSharingReq>()) as KSerializer<MessageSharingReq>,
                req
            )
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        RelationApi.sendSharingMessage(
            userId,
            sendId,
            "",
            content ?: "json convert error", object : TapTapCallback<SendSharingMessageResult> {

                override fun onSuccess(result: SendSharingMessageResult) {
                    // Each entry in the result gets its own event; an empty list sends no event,
                    // but the toast is still shown.
                    result.list.forEach {
                        inviteMessageSendSuccessEvent(
                            userId,
                            it.messageId
                        )
                    }

                    showToast("邀请成功")
                }

                override fun onFail(exception: TapTapException) {
                    // The toast text comes from the exception, with the given default; a null
                    // exception message is tracked as an empty failed_reason.
                    showToast(exception.getErrorMessage("邀请失败"))
                    inviteMessageSendFailEvent(
                        userId,
                        sendId,
                        exception.message?:""
                    )
                }
            })
    }
}
