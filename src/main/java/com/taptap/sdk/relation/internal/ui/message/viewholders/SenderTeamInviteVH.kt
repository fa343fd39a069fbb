/*
 * Binds one team-invite message row: MessageTeamInviteView renders the message, the avatar shows
 * the current user, and a long press on the invite view reports the holder's position to a
 * callback.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageTeamInviteView

class SenderTeamInviteVH(private val view: View) : BaseMessageVH(view) {

  private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)
  private val teamInviteView =
    view.requireViewById<MessageTeamInviteView>(R.id.item_sender_team_invitation_view)

  override fun bindData(message: MessageItem, position: Int) {
    this.teamInviteView.bindData(message, position)
    // Glide ties this load to the view's context, and a new load into the same ImageView on rebind
    // replaces the earlier request.
    Glide.with(view.context).load(TapRelationInternal.currentUser.avatar).circleCrop()
      .into(senderAvatar)
  }

  override fun bindLongClickListener(func: (curPosition: Int?, longClickView: View) -> Unit) {
    teamInviteView.setOnLongClickListener {
      func.invoke(bindingAdapterPosition, teamInviteView)
      true
    }
  }

}
