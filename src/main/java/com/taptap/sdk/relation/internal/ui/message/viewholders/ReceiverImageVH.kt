/*
 * Shows a received image message with the sender's round avatar. Unlike the other receiver holders
 * here, it reports both long presses and plain taps on the image to the caller.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageImageView

class ReceiverImageVH(private val view: View) : BaseMessageVH(view) {

    private val receiverAvatar = view.requireViewById<ImageView>(R.id.item_receiver_avatar)
    private val imageMessageView = view.requireViewById<MessageImageView>(R.id.item_receiver_image_view)

    override fun bindData(message: MessageItem, position: Int) {
        imageMessageView.bindData(message, position)
        Glide.with(view.context).load(message.sender.avatar).circleCrop().into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        imageMessageView.setOnLongClickListener {
            func(this.bindingAdapterPosition, imageMessageView)
            // Returning true consumes the long press, so the tap listener set in
            // bindMessageClickListener does not also fire for it.
            true
        }
    }

    override fun bindMessageClickListener(func: (Int?, View) -> Unit) {
        imageMessageView.setOnClickListener {
            // The position is read when the tap happens, so it reflects any moves since the item
            // was bound.
            func(this.bindingAdapterPosition, imageMessageView)
        }
    }
}
