/*
 * Holds the views of one invite row, looked up once when the holder is created, so
 * LandscapeInviteListAdapter can rebind them without repeated lookups.
 */
package com.taptap.sdk.relation.internal.ui.landscape.invitelist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

internal class LandscapeInviteVH(view: View) : RecyclerView.ViewHolder(view) {
    val avatar: ImageView = view.requireViewById(R.id.landscape_invite_list_avatar)
    val gamingIcon: ImageView = view.requireViewById(R.id.landscape_invite_list_game_icon)
    val onlineIcon: ImageView = view.requireViewById(R.id.landscape_invite_list_online_icon)
    val name: TextView = view.requireViewById(R.id.landscape_invite_list_name)
    val gameStatusText: TextView = view.requireViewById(R.id.landscape_invite_list_game_status_text)
    /**
     * Its selected state is the check mark the adapter toggles on tap.
     */
    val inviteSelect: ImageView = view.requireViewById(R.id.landscape_invite_list_check)
    /**
     * Shown or hidden as a whole, depending on the activity label type.
     */
    val gameStatusContainer: ViewGroup = view.requireViewById(R.id.landscape_invite_list_game_status_container)
}
