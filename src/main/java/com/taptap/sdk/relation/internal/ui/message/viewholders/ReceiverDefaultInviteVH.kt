/*
 * Binds an invite row for a message from another user. The content goes to
 * MessageDefaultInviteView, and Glide loads the sender's avatar cropped to a circle.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageDefaultInviteView

internal class ReceiverDefaultInviteVH(private val view: View) : BaseMessageVH(view) {

    private val receiverAvatar: ImageView by lazy { view.requireViewById(R.id.item_receiver_avatar) }
    private val defaultInviteView: MessageDefaultInviteView by lazy {
        view.requireViewById(R.id.item_receiver_default_invite_view)
    }

    override fun bindData(message: MessageItem, position: Int) {
        defaultInviteView.bindData(message, position)
        Glide.with(view.context)
            .load(message.sender.avatar)
            .circleCrop()
            .into(receiverAvatar)
    }

    /**
     * The listener sits only on the invite view, so a press elsewhere in the row is not reported.
     * It reads bindingAdapterPosition at press time, so the index reflects later list changes, and
     * returning true consumes the press.
     */
    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        defaultInviteView.setOnLongClickListener {
            func(bindingAdapterPosition, defaultInviteView)
            true
        }
    }
}
