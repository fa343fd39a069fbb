/*
 * Shows a received team-invite message: the invite card is bound from the message, the sender's
 * avatar is loaded round, and long presses on the card go to the caller.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageTeamInviteView

class ReceiverTeamInviteVH(private val view: View) :
    BaseMessageVH(view) {

    private val receiverAvatar by lazy { view.requireViewById<ImageView>(R.id.item_receiver_avatar) }
    /**
     * The lookup is deferred to first access by lazy.
     */
    private val teamInviteView by lazy {
        view.requireViewById<MessageTeamInviteView>(R.id.item_receiver_team_invitation_view)
    }

    override fun bindData(message: MessageItem, position: Int) {
        teamInviteView.bindData(message, position)
        Glide.with(view.context).load(message.sender.avatar).circleCrop().into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        teamInviteView.setOnLongClickListener {
            // The position is read when the press happens rather than captured at bind time, so it
            // follows later inserts and removals.
            func(this.bindingAdapterPosition, teamInviteView)
            true
        }
    }
}
