/*
 * Shows a received user-card message, binding the card from the message and loading the sender's
 * round avatar beside it. Long presses on the card are reported with the holder's position.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageUserView

class ReceiverUserVH(private val view: View) : BaseMessageVH(view) {

    private val receiverAvatar = view.requireViewById<ImageView>(R.id.item_receiver_avatar)
    private val userView = view.requireViewById<MessageUserView>(R.id.item_receiver_user_view)

    override fun bindData(message: MessageItem, position: Int) {
        userView.bindData(message, position)
        // The avatar comes from the message's sender, unlike the sender-side holder, which loads
        // the current user's avatar.
        Glide.with(view.context).load(message.sender.avatar).circleCrop().into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        userView.setOnLongClickListener {
            func(this.bindingAdapterPosition, userView)
            true
        }
    }
}
