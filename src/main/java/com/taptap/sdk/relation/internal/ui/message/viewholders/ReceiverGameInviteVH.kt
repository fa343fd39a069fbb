/*
 * Shows a received game-invite message in a chat list: the invite card renders the message itself
 * and the sender's avatar is loaded beside it, cropped to a circle. Long presses on the card are
 * reported to the caller with the holder's position.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageGameInviteView

class ReceiverGameInviteVH(private val view: View) :
    BaseMessageVH(view) {

    /**
     * Both views are looked up lazily, on first use in bindData or bindLongClickListener, not when
     * the holder is built.
     */
    private val receiverAvatar by lazy { view.requireViewById<ImageView>(R.id.item_receiver_avatar) }
    private val gameInviteView by lazy {
        view.requireViewById<MessageGameInviteView>(R.id.item_receiver_online_invitation_view)
    }

    override fun bindData(message: MessageItem, position: Int) {
        gameInviteView.bindData(message, position)
        Glide.with(view.context).load(message.sender.avatar).circleCrop().into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        gameInviteView.setOnLongClickListener {
            func(this.bindingAdapterPosition, gameInviteView)
            true
        }
    }
}
