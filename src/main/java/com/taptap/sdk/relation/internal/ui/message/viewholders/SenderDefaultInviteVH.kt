/*
 * Shows an outgoing invite message using the default invite card. The avatar shown is the current
 * user's, taken from TapRelationInternal rather than from message.sender, because the local user
 * is the one sending. Long presses on the card are passed to the caller with the holder's
 * position.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageDefaultInviteView

class SenderDefaultInviteVH(private val view: View) : BaseMessageVH(view) {

    private val defaultMessageView = view.requireViewById<MessageDefaultInviteView>(R.id.item_sender_default_invite_view)
    private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)

    override fun bindData(message: MessageItem, position: Int) {
        defaultMessageView.bindData(message, position)
        Glide.with(view.context).load(TapRelationInternal.currentUser.avatar).circleCrop().into(senderAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        defaultMessageView.setOnLongClickListener {
            func(this.bindingAdapterPosition, defaultMessageView)
            // True consumes the long press, so it is not followed by a click.
            true
        }
    }
}
