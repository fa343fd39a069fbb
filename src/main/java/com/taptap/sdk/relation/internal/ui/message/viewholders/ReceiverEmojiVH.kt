/*
 * Binds an emoji message from another user. MessageEmojiView draws the content, and Glide loads
 * the sender's avatar cropped to a circle.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageEmojiView

internal class ReceiverEmojiVH(private val view: View) : BaseMessageVH(view) {

    private val receiverAvatar: ImageView = view.requireViewById(R.id.item_receiver_avatar)
    private val emojiMessageView: MessageEmojiView =
        view.requireViewById(R.id.item_receiver_emoji_view)

    override fun bindData(message: MessageItem, position: Int) {
        emojiMessageView.bindData(message, position)
        Glide.with(view.context)
            .load(message.sender.avatar)
            .circleCrop()
            .into(receiverAvatar)
    }

    /**
     * The listener is set on the whole row rather than on the emoji view, so a long press anywhere
     * triggers it, yet the emoji view is passed as the anchor. Returning true stops a click from
     * following.
     */
    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        view.setOnLongClickListener {
            func(bindingAdapterPosition, emojiMessageView)
            true
        }
    }
}
