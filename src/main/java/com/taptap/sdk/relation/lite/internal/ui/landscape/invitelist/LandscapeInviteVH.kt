/*
 * Caches the views of one invite-list row. They are looked up once when the holder is created, so
 * each bind in LandscapeInviteListAdapter only sets data. The adapter toggles gamingIcon and
 * onlineIcon against each other by activity status. It hides the whole status block through
 * gameStatusContainer. The selected state of inviteSelect serves as the row's checkbox.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.lite.R

internal class LandscapeInviteVH(view: View) : RecyclerView.ViewHolder(view) {
    val avatar: ImageView = view.requireViewById(R.id.landscape_invite_list_avatar)
    val gamingIcon: ImageView = view.requireViewById(R.id.landscape_invite_list_game_icon)
    val onlineIcon: ImageView = view.requireViewById(R.id.landscape_invite_list_online_icon)
    val name: TextView = view.requireViewById(R.id.landscape_invite_list_name)
    val gameStatusText: TextView = view.requireViewById(R.id.landscape_invite_list_game_status_text)
    val inviteSelect: ImageView = view.requireViewById(R.id.landscape_invite_list_check)
    val gameStatusContainer: ViewGroup = view.requireViewById(R.id.landscape_invite_list_game_status_container)
}
