/*
 * Binds one leaderboard row of the user profile list by writing a leaderboard name and a rank
 * string into two text views of a LeaderboardViewHolder and coloring both from the common gray
 * palette.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.widget.TextView
import com.taptap.sdk.common.R as CommonR
import com.taptap.sdk.kit.internal.extensions.getColorRes
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.LeaderboardViewHolder
import com.taptap.sdk.profile.support.internal.ui.UserProfileFragment

internal data class LeaderboardItem(
    private val leaderboardName: String,
    private val rank: String,
    private val rankColor: Int,
    private val fragment: UserProfileFragment,
) : UserProfileItem {
    override fun bind(holder: CustomViewHolder) {
        // Holders of any other type are left untouched, so the adapter must pair this item's view
        // type 4 with a LeaderboardViewHolder.
        if (holder !is LeaderboardViewHolder) return
        val name = holder.itemView.findViewById<TextView>(R.id.item_user_profile_leaderboard_rank_name)
        val rankTV = holder.itemView.findViewById<TextView>(R.id.item_user_profile_leaderboard_rank_value)

        // If either view is absent from the layout, the safe calls skip it instead of throwing.
        name?.text = leaderboardName
        rankTV?.text = rank
        rankTV?.setTextColor(rankColor)
        name?.setTextColor(getColorRes(CommonR.color.tap_sdk_common_gray_07))
        rankTV?.setTextColor(getColorRes(CommonR.color.tap_sdk_common_gray_08))
    }

    override fun getViewType(): Int = 4
}
