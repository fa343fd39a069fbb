/*
 * Holds the single avatar view of a send-list row, found once per holder.
 */
package com.taptap.sdk.relation.internal.ui.landscape.invitelist

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

internal class LandscapeSendFriendVH(view: View) : RecyclerView.ViewHolder(view) {
    val avatar: ImageView = view.requireViewById(R.id.landscape_send_list_avatar)
}
