/*
 * Holds the view references for one invite-list row, resolved once when the holder is built; the
 * adapter fills and toggles them on each bind.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.relation.R

internal class PortraitInviteVH(view: View) : RecyclerView.ViewHolder(view) {
    val avatar: ImageView = view.requireViewById(R.id.portrait_invite_list_avatar)
    val gamingIcon: ImageView = view.requireViewById(R.id.portrait_invite_list_game_icon)
    val onlineIcon: ImageView = view.requireViewById(R.id.portrait_invite_list_online_icon)
    val name: TextView = view.requireViewById(R.id.portrait_invite_list_name)
    val gameStatusText: TextView =
        view.requireViewById(R.id.portrait_invite_list_game_status_text)
    /**
     * Its selected state is the checkmark; the adapter reads it to decide whether a click picks or
     * unpicks.
     */
    val inviteSelect: ImageView = view.requireViewById(R.id.portrait_invite_list_check)
    val gameStatusContainer: ViewGroup =
        view.requireViewById(R.id.portrait_invite_list_game_status_container)
}
