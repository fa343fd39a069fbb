/*
 * Caches the views of one portrait invite row: avatar, name, check mark, and a status area whose
 * text sits beside either a gaming or an online icon. The adapter sets visibility and text on
 * these for each bind; the check mark's selected state shows whether the friend is chosen.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.lite.R

/** @suppress */
internal class PortraitInviteVH(view: View) : RecyclerView.ViewHolder(view) {
  val avatar: ImageView = view.requireViewById(R.id.portrait_invite_list_avatar)
  val gamingIcon: ImageView = view.requireViewById(R.id.portrait_invite_list_game_icon)
  val onlineIcon: ImageView = view.requireViewById(R.id.portrait_invite_list_online_icon)
  val name: TextView = view.requireViewById(R.id.portrait_invite_list_name)
  val gameStatusText: TextView = view.requireViewById(R.id.portrait_invite_list_game_status_text)
  val inviteSelect: ImageView = view.requireViewById(R.id.portrait_invite_list_check)
  val gameStatusContainer: ViewGroup = view.requireViewById(R.id.portrait_invite_list_game_status_container)
}
