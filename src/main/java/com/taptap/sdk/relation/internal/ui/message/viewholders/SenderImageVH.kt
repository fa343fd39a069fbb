/*
 * Renders a sender-side image message and, for an item whose send state is 1, uploads the image
 * and sends it. bindData fills the image view, the loading widget and the user's avatar, then
 * uploads the local file, wraps the returned URL and the stored size in an image payload inside a
 * sharing request, and sends it to the friend whose chat was open when the upload started. Results
 * move the loading widget to state 2 or 3, report each sent message through TapRelationInternal and
 * log tracking events.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.common.model.Image
import com.taptap.sdk.common.model.ImageInfo
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.ui.message.view.MessageImageView
import com.taptap.sdk.relation.internal.ui.widgets.MessageLoadingWidget
import kotlin.reflect.typeOf
import kotlinx.serialization.serializer

internal class SenderImageVH(private val view: View) : BaseMessageVH(view) {
    private val imageMessageView = view.requireViewById<MessageImageView>(R.id.item_sender_image_view)
    /**
     * This field is internal rather than private, so other code in the module can reach the
     * loading widget.
     */
    internal val imageMessageLoading = view.requireViewById<MessageLoadingWidget>(R.id.item_sender_image_loading)
    private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)

    override fun bindData(message: MessageItem, position: Int) {
        imageMessageView.bindData(message, position)
        imageMessageLoading.bindMessage(message)
        Glide.with(view.context)
            .load(TapRelationInternal.currentUser.avatar)
            .circleCrop()
            .into(senderAvatar)

        // Upload the image first, then send its url as a sharing message; once per message, so a
        // row bound again while its upload runs does not send the image twice.
        if (message.sendParams.sendState == 1 && uploading.add(message.sendMessageId)) {
            // All upload inputs come from the item's stored image parameters; mimeType goes to
            // uploadFile as the last argument, after the callback.
            val localPath = message.sendParams.imageSendParams.localPath
            val ext = message.sendParams.imageSendParams.ext
            val md5 = message.sendParams.imageSendParams.md5
            val mimeType = message.sendParams.imageSendParams.mimeType
            // The recipient is the friend whose chat the image was posted in, read before the
            // upload, so a chat opened meanwhile does not get it.
            val sdkUserId = TapRelationInternal.currentChattingFriend.user.sdkUserId
            RelationApi.uploadFile(localPath, ext, md5, object : TapTapCallback<String> {
                override fun onSuccess(result: String) {
                    // The returned URL is saved on the item, so the message keeps its uploaded
                    // location next to its local path.
                    message.sendParams.imageSendParams.uploadUrl = result
                    val sendMessageId = message.sendMessageId
                    // Width and height are given twice, on the image and again in its ImageInfo,
                    // and both pairs come from the stored parameters.
                    val image = Image(
                        result,
                        width = message.sendParams.imageSendParams.width,
                        height = message.sendParams.imageSendParams.height,
                        imageInfo = ImageInfo(
                            message.sendParams.imageSendParams.width,
                            message.sendParams.imageSendParams.height
                        )
                    )
                    // If serialization fails, the error is logged and null is returned; the
                    // request then carries the literal text "json convert error" in place of the
                    // image JSON.
                    val imageJson = try {
                        val json = TapJson.json
                        json.encodeToString(json.serializersModule.serializer(typeOf<Image>()), image)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                    // The image JSON is nested as a string inside the params under the type
                    // "image", so it is escaped again when the whole request is encoded.
                    val req = MessageSharingReq(
                        messageParams = MessageParams(
                            "image",
                            imageJson ?: "json convert error",
                        )
                    )
                    // A failed encode is logged the same way, and the text "json convert error" is
                    // sent in place of the request body.
                    val reqJson = try {
                        val json = TapJson.json
                        json.encodeToString(json.serializersModule.serializer(typeOf<MessageSharingReq>()), req)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                    RelationApi.sendSharingMessage(
                        sdkUserId,
                        sendMessageId,
                        "",
                        reqJson ?: "json convert error",
                        object : TapTapCallback<SendSharingMessageResult> {
                            override fun onSuccess(result: SendSharingMessageResult) {
                                // State 2 is set once for the holder; then each entry in
                                // result.list is reported as a successful send and tracked under
                                // its own messageId.
                                imageMessageLoading.notifyStateChange(2)
                                result.list.forEach {
                                    TapRelationInternal.notifyMessageSendResult(true, it, 2)
                                    RelationTracker.track(
                                        "messageSendSuccess",
                                        "message_detail",
                                        "message",
                                        mutableMapOf(
                                            "message_obj_type" to "userMsg",
                                            "message_obj_id" to sdkUserId
                                        ),
                                        extras = mutableMapOf(
                                            "message_id" to it.messageId,
                                            "game_id" to TapRelationInternal.tapAppId,
                                            "message_type" to it.getTrackMessageType()
                                        )
                                    )
                                }
                            }

                            // A send failure sets state 3 and tracks the failure by the item's
                            // sendMessageId, because no result list exists on this path.
                            override fun onFail(exception: TapTapException) {
                                imageMessageLoading.notifyStateChange(3)
                                RelationTracker.track(
                                    "messageSendFailed",
                                    "message_detail",
                                    "message",
                                    mutableMapOf(
                                        "message_obj_type" to "userMsg",
                                        "message_obj_id" to sdkUserId
                                    ),
                                    mutableMapOf("failed_reason" to "send message failed"),
                                    mutableMapOf(
                                        "game_id" to TapRelationInternal.tapAppId,
                                        "message_type" to message.getTrackMessageType(),
                                        "send_message_id" to message.sendMessageId
                                    )
                                )
                            }
                        }
                    )
                }

                // An upload failure only sets state 3: unlike a send failure, it records no
                // tracking event and nothing is sent.
                override fun onFail(exception: TapTapException) {
                    imageMessageLoading.notifyStateChange(3)
                }
            }, mimeType)
        }
    }

    /**
     * Long presses are taken on the image view only and are consumed by returning true, so they do
     * not also trigger its click listener.
     */
    override fun bindLongClickListener(func: (position: Int?, view: View) -> Unit) {
        imageMessageView.setOnLongClickListener {
            func(bindingAdapterPosition, imageMessageView)
            return@setOnLongClickListener true
        }
    }

    override fun bindMessageClickListener(func: (position: Int?, view: View) -> Unit) {
        // A tap reports its tap-time position with the image view as the anchor.
        imageMessageView.setOnClickListener {
            func(bindingAdapterPosition, imageMessageView)
        }
    }

    private companion object {
        /** The send ids of the images whose upload has started. */
        val uploading: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    }
}
