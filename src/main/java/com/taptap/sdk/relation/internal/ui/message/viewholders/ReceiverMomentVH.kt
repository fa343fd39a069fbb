/*
 * Shows a received moment message: bindData hands the message to the moment card and loads the
 * sender's avatar from message.sender, cropped to a circle.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageMomentView

class ReceiverMomentVH(private val view: View) :
    BaseMessageVH(view) {

    private val receiverAvatar = view.requireViewById<ImageView>(R.id.item_receiver_avatar)
    private val videoMomentView = view.requireViewById<MessageMomentView>(R.id.item_receiver_moment_view)

    override fun bindData(message: MessageItem, position: Int) {
        videoMomentView.bindData(message, position)
        // Glide replaces any earlier request on the same ImageView, so a recycled holder drops the
        // previous row's pending avatar load.
        Glide.with(view.context).load(message.sender.avatar).circleCrop().into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        videoMomentView.setOnLongClickListener {
            func(this.bindingAdapterPosition, videoMomentView)
            true
        }
    }
}
