/*
 * Shows a received review message, with the review card bound from the message and the avatar
 * taken from the message's sender.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageReviewView

class ReceiverReviewVH(private val view: View) :
    BaseMessageVH(view) {

    private val receiverAvatar = view.requireViewById<ImageView>(R.id.item_receiver_avatar)
    private val reviewView = view.requireViewById<MessageReviewView>(R.id.item_receiver_review_view)

    override fun bindData(message: MessageItem, position: Int) {
        reviewView.bindData(message, position)
        Glide.with(view.context).load(message.sender.avatar).circleCrop().into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        reviewView.setOnLongClickListener {
            // bindingAdapterPosition is read at press time and can be RecyclerView.NO_POSITION if
            // the item was removed in the meantime.
            func(this.bindingAdapterPosition, reviewView)
            // True marks the long press as handled, so no click is dispatched after it.
            true
        }
    }
}
