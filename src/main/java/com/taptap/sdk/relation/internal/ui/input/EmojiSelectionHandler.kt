/*
 * Routes a tapped emoji by its style. Inline emojis are fetched as images and inserted into the
 * text being typed. Default emojis are sent at once as a standalone emoji message to the current
 * chatting friend. Any other style is silently ignored.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.text.SpannableStringBuilder
import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.generateMessageSendId
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.model.MessageParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq

internal class EmojiSelectionHandler(private val dialog: InputDialog) {
    suspend fun handle(emoji: Emoji) {
        when (emoji.style) {
            "inline" -> {
                // A new builder for each tap keeps the listener from re-inserting earlier emojis.
                val builder = SpannableStringBuilder()
                Glide.with(TapTapKit.context)
                    .load(emoji.image.url)
                    .listener(
                        EmojiImageListener(
                            dialog,
                            builder,
                            emoji,
                        )
                    ).submit()
            }

            "default" -> {
                // The same send id goes into both the request and the callback, so tracking events
                // can be matched to this send.
                val sendId = generateMessageSendId()
                dialog.activityViewModel.sendSharingMessage(
                    listOf(TapRelationInternal.currentChattingFriend.user.sdkUserId),
                    null,
                    sendId,
                    MessageSharingReq(
                        messageParams = MessageParams(
                            objType = "emoji",
                            objId = emoji.id.toString(),
                        )
                    ),
                    SendMessageCallback(sendId)
                )
                // The dialog closes right after the send is queued, without waiting for the
                // callback.
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
