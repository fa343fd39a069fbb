/*
 * Shows a received shared-content message, binding the sharing card and the sender's circular
 * avatar. Long presses on the card are forwarded with the holder's current position and the card
 * view itself.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageSharingView

class ReceiverSharingVH(private val view: View) :
    BaseMessageVH(view) {

    /**
     * Lazy lookups run on first access, so these views are found during the first bind rather than
     * when the holder is constructed.
     */
    private val receiverAvatar by lazy { view.requireViewById<ImageView>(R.id.item_receiver_avatar) }
    private val webActivityView by lazy {
        view.requireViewById<MessageSharingView>(R.id.item_receiver_web_activity_view)
    }

    override fun bindData(message: MessageItem, position: Int) {
        webActivityView.bindData(message, position)
        Glide.with(view.context).load(message.sender.avatar).circleCrop().into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        webActivityView.setOnLongClickListener {
            func(this.bindingAdapterPosition, webActivityView)
            true
        }
    }
}
