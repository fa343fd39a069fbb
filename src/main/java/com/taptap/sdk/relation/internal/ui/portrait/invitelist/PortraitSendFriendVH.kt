/*
 * Holds only the avatar view of one row in the send list, resolved once when the holder is built.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.relation.R

internal class PortraitSendFriendVH(view: View) : RecyclerView.ViewHolder(view) {
    val avatar: ImageView = view.requireViewById(R.id.portrait_send_list_avatar)
}
