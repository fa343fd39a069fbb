/*
 * Base holder for profile rows; its constants are the view type ids that items report and that the
 * adapter switches on to pick a layout.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal abstract class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  companion object {
    const val TYPE_HEADER = 1
    const val TYPE_GAME_DURATION = 2
    const val TYPE_ACHIEVEMENT = 3
    const val TYPE_LEADERBOARD = 4
    const val TYPE_FOLLOW_BUTTON = 5
    const val TYPE_RELATION = 6
  }
}
