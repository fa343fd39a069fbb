/*
 * Renders a sender-side emoji message: the emoji view binds from the item, and the avatar shows
 * the signed-in user's picture, circle-cropped by Glide.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageEmojiView

internal class SenderEmojiVH(private val view: View) : BaseMessageVH(view) {
    private val emojiView = view.requireViewById<MessageEmojiView>(R.id.item_sender_emoji_view)
    private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)

    override fun bindData(message: MessageItem, position: Int) {
        emojiView.bindData(message, position)
        Glide.with(view.context)
                .load(TapRelationInternal.currentUser.avatar)
                .circleCrop()
                .into(senderAvatar)
    }

    override fun bindLongClickListener(func: (position: Int?, view: View) -> Unit) {
        // The whole row listens for long presses, yet the emoji view is what the callback
        // receives, so a press anywhere in the row is reported against the emoji; returning true
        // consumes it.
        view.setOnLongClickListener {
            func(bindingAdapterPosition, emojiView)
            return@setOnLongClickListener true
        }
    }
}
