/*
 * Shows a received text message: the text bubble renders the message, and the sender's avatar is
 * loaded from message.sender as a circle.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageTextView

class ReceiverTextVH(private val view: View) :
    BaseMessageVH(view) {

    /**
     * Both views are found once, when the holder is constructed, and are reused for every bind.
     */
    private val receiverAvatar = view.requireViewById<ImageView>(R.id.item_receiver_avatar)
    private val textMessageView = view.requireViewById<MessageTextView>(R.id.item_receiver_text_view)


    override fun bindData(message: MessageItem, position: Int) {
        textMessageView.bindData(message, position)
        Glide.with(view.context).load(message.sender.avatar).circleCrop().into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        textMessageView.setOnLongClickListener {
            func(this.bindingAdapterPosition, textMessageView)
            // Returning true consumes the press, so no ordinary click fires after it.
            true
        }
    }
}
