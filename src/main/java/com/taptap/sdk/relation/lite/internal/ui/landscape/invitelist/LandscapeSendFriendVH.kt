/*
 * Holds the avatar ImageView for one row of the landscape send list, looked up once when the
 * holder is created.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.lite.R

/** @suppress */
internal class LandscapeSendFriendVH(view: View) : RecyclerView.ViewHolder(view) {
    val avatar: ImageView = view.requireViewById(R.id.landscape_send_list_avatar)
}
