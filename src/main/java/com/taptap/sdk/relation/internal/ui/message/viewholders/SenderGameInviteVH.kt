/*
 * Renders a sender-side game invitation; unlike the sibling holders, it looks up both child views
 * lazily, on first use in bindData or bindLongClickListener rather than during construction, and
 * the avatar always shows the signed-in user.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageGameInviteView

internal class SenderGameInviteVH(private val view: View) : BaseMessageVH(view) {
    private val senderAvatar: ImageView by lazy {
        view.requireViewById<ImageView>(R.id.item_sender_avatar)
    }
    private val gameInviteView: MessageGameInviteView by lazy {
        view.requireViewById<MessageGameInviteView>(R.id.item_sender_online_invitation_view)
    }

    override fun bindData(message: MessageItem, position: Int) {
        gameInviteView.bindData(message, position)
        Glide.with(view.context)
            .load(TapRelationInternal.currentUser.avatar)
            .circleCrop()
            .into(senderAvatar)
    }

    override fun bindLongClickListener(func: (position: Int?, view: View) -> Unit) {
        gameInviteView.setOnLongClickListener {
            // The callback gets the press-time position and the invite view; returning true marks
            // the long press as handled.
            func(bindingAdapterPosition, gameInviteView)
            return@setOnLongClickListener true
        }
    }

}
