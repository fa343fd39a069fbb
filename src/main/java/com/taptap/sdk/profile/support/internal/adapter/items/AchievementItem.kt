/*
 * Binds the achievement row: it fills a label, the achievement text and an icon in the holder's
 * view, then colours the label and value with two grey shades. bind does nothing unless the holder
 * is an AchievementViewHolder, and getViewType returns 3, a value distinct from those of the other
 * items here.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.widget.ImageView
import android.widget.TextView

import com.taptap.sdk.kit.internal.extensions.getColorRes
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.AchievementViewHolder
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.ui.UserProfileFragment

/**
 * 游戏成就项
 */
internal data class AchievementItem(
    private val hasPlatinum: Boolean,
    private val achievementText: String,
    private val fragment: UserProfileFragment
) : UserProfileItem {
    override fun bind(holder: CustomViewHolder) {
        if (holder !is AchievementViewHolder) return
        val label = holder.itemView.findViewById<TextView>(R.id.item_user_profile_achievement_label_text)
        val text = holder.itemView.findViewById<TextView>(R.id.item_user_profile_achievement_value_text)
        val icon = holder.itemView.findViewById<ImageView>(R.id.item_user_profile_achievement_icon)

        label?.text = "游戏成就"
        text?.text = achievementText
        // The platinum flag picks the drawable from this module's resources; otherwise the icon
        // comes from the profile module's R.
        icon?.setImageResource(
            if (hasPlatinum) R.drawable.ic_achievement_platinum else com.taptap.sdk.profile.R.drawable.ic_achievement
        )

        label?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
        text?.setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_08))
    }

    override fun getViewType(): Int = 3
}
