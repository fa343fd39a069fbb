/*
 * Binds the game-duration row: it writes a fixed label and the gameTime string into two text views
 * and colours them grey. bind ignores any holder that is not a GameDurationViewHolder, and
 * getViewType returns 2 to tell it apart from the other items.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.widget.TextView

import com.taptap.sdk.kit.internal.extensions.getColorRes
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.GameDurationViewHolder
import com.taptap.sdk.profile.support.internal.ui.UserProfileFragment

/**
 * 游戏时长项
 */
internal data class GameDurationItem(
    private val gameTime: String,
    private val fragment: UserProfileFragment
) : UserProfileItem {
    override fun bind(holder: CustomViewHolder) {
        if (holder !is GameDurationViewHolder) return
        val label = holder.itemView.findViewById<TextView>(R.id.item_user_profile_game_duration_label)
        val value = holder.itemView.findViewById<TextView>(R.id.item_user_profile_game_duration_value)

        label?.text = "游戏时长"
        // gameTime is shown exactly as given; no formatting happens here.
        value?.text = gameTime

        label?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
        value?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_08))
    }

    override fun getViewType(): Int = 2
}
