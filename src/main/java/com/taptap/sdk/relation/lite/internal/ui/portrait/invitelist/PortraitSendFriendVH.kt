/*
 * Holds the avatar ImageView for one portrait send-list row, found once when the holder is built.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.lite.R

/** @suppress */
internal class PortraitSendFriendVH(view: View) : RecyclerView.ViewHolder(view) {
  val avatar: ImageView = view.requireViewById(R.id.portrait_send_list_avatar)
}
