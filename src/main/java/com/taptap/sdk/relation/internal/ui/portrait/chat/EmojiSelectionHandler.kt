/*
 * Handles a picked emoji in one of two ways, depending on its style. An inline emoji is loaded
 * with Glide and, once its image is ready, is inserted as an image span at the input field's
 * cursor. A default emoji is sent at once as a sharing message to the current chat friend. Success
 * or failure of that send is reported to RelationTracker. Any other style does nothing.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import android.text.Spannable
import android.text.SpannableStringBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.extensions.createEmojiSpan
import com.taptap.sdk.relation.internal.extensions.generateMessageSendId
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult

internal class EmojiSelectionHandler(private val fragment: PortraitChatFragment) {

    suspend operator fun invoke(emoji: Emoji) {
        if (emoji.style == "inline") {
            // Inline emojis are loaded as images and inserted into the input field as spans
            val builder = SpannableStringBuilder()
            // Uses the TapTapKit context instead of the fragment, and submit() starts the load
            // without a view target, so the listener below is the only place that uses the result.
            Glide.with(TapTapKit.context)
                .load(emoji.image.url)
                .listener(object : RequestListener<android.graphics.drawable.Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<android.graphics.drawable.Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning false keeps Glide's normal failure handling; nothing is
                        // inserted, so a failed image leaves the input text unchanged.
                        return false
                    }

                    override fun onResourceReady(
                        resource: android.graphics.drawable.Drawable,
                        model: Any,
                        target: Target<android.graphics.drawable.Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Glide can call this listener off the main thread for submit() requests,
                        // so the edits to the EditText are posted to the main thread.
                        runOnMain {
                            // The identifier becomes the span's underlying text. Both size
                            // arguments are the input's text size truncated to Int; for example,
                            // 42.7px gives 42 for each.
                            builder.append(
                                emoji.identifier,
                                createEmojiSpan(
                                    resource,
                                    fragment.binding.bottom.portraitChatInputEdit.textSize.toInt(),
                                    fragment.binding.bottom.portraitChatInputEdit.textSize.toInt(),
                                ),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                            )
                            // The span goes in at selectionEnd, so it lands after any selected
                            // text instead of replacing it, and at the caret when nothing is
                            // selected.
                            fragment.binding.bottom.portraitChatInputEdit.text.insert(
                                fragment.binding.bottom.portraitChatInputEdit.selectionEnd,
                                builder,
                            )
                        }

                        // Returning false lets Glide also deliver the resource to its target as
                        // usual.
                        return false
                    }

                })
                .submit()
        } else if (emoji.style == "default") {
            // Default emojis are sent directly as a message
            val messageSendId = generateMessageSendId()
            // The id is generated before sending so the failure event can still report it as
            // send_message_id. The recipient list holds only the current friend.
            fragment.activityViewModel.sendSharingMessage(
                listOf(TapRelationInternal.currentChattingFriend.user.sdkUserId),
                null,
                messageSendId,
                MessageSharingReq(
                    messageParams = MessageParams("emoji", emoji.id.toString()),
                ),
                object : TapTapCallback<SendSharingMessageResult> {
                    override fun onSuccess(result: SendSharingMessageResult) {
                        // One messageSendSuccess event is logged per entry in result.list, each
                        // with that entry's messageId and its tracked message type.
                        for (it in result.list) {
                            RelationTracker.track(
                                "messageSendSuccess",
                                "message_detail",
                                "message",
                                mutableMapOf(
                                    "message_obj_type" to "userMsg",
                                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId,
                                ),
                                mutableMapOf(),
                                mutableMapOf(
                                    "message_id" to it.messageId,
                                    "game_id" to TapRelationInternal.tapAppId,
                                    "message_type" to it.getTrackMessageType(),
                                )
                            )
                        }
                    }

                    override fun onFail(exception: TapTapException) {
                        // A failure logs a single event with a fixed reason and the message_emoji
                        // type, because no per-message data comes back.
                        RelationTracker.track(
                            "messageSendFailed",
                            "message_detail",
                            "message",
                            mutableMapOf(
                                "message_obj_type" to "userMsg",
                                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId,
                            ),
                            mutableMapOf(
                                "failed_reason" to "send message failed"
                            ),
                            mutableMapOf(
                                "game_id" to TapRelationInternal.tapAppId,
                                "message_type" to "message_emoji",
                                "send_message_id" to messageSendId,
                            )
                        )
                    }

                }
            )
            // Runs as soon as sendSharingMessage returns, without waiting on either callback; only
            // the default-style path hides the keyboard.
            fragment.hideSoftInput()
        }
    }
}

internal fun selectEmojiCollector(fragment: PortraitChatFragment): suspend (Emoji) -> Unit =
    EmojiSelectionHandler(fragment)::invoke
