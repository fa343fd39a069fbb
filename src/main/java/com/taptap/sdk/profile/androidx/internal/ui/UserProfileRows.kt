/*
 * The rows of the androidx profile card, each a ListItem that binds one of the support card's row
 * layouts: the header (name, avatar, background), a label and value row (play time, leaderboard
 * rank), achievements, the follow or close button, and the invite/chat/unfollow row.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.taptap.sdk.components.androidx.adapter.core.ListItem
import com.taptap.sdk.components.support.widgets.RoundedImageView
import com.taptap.sdk.kit.internal.extensions.applyCircleOutline
import com.taptap.sdk.kit.internal.extensions.getColorRes
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.profile.R

/**
 * The caller chooses the portrait or landscape header layout, and that layout must contain the
 * header view ids used in bind.
 */
internal data class HeaderRow(
    override val layoutId: Int,
    val name: String,
    val avatar: String,
    val backgroundUrl: String?,
) : ListItem {
    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.item_user_profile_header_username).text = name
        val background = view.findViewById<RoundedImageView>(R.id.item_user_profile_header_background)
        // Only the top corners are rounded, so the background follows the top edge of the card.
        background.setCornerType(RoundedImageView.CORNER_TOP)
        // The placeholder drawable is shown until Picasso has loaded the background.
        Picasso.with(view.context).load(backgroundUrl).placeholder(R.drawable.ic_placeholder_user_profile_header)
            .into(background)
        val avatarView = view.findViewById<ImageView>(R.id.item_user_profile_header_avatar_iv)
        // The circle outline clips the avatar image to a round shape.
        avatarView.applyCircleOutline()
        Picasso.with(view.context).load(avatar).into(avatarView)
    }
}

/**
 * The label and value view ids are passed in, so one bind serves the play-time, leaderboard and
 * achievement layouts, each of which has its own ids.
 */
internal data class TextRow(
    override val layoutId: Int,
    val labelId: Int,
    val valueId: Int,
    val label: String,
    val value: String,
) : ListItem {
    override fun bind(view: View) {
        view.findViewById<TextView>(labelId).apply {
            text = label
            // Labels use gray_07 and values use gray_08, which keeps both colours the same in
            // every row built on TextRow.
            setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_07))
        }
        view.findViewById<TextView>(valueId).apply {
            text = value
            setTextColor(getColorRes(com.taptap.sdk.common.R.color.tap_sdk_common_gray_08))
        }
    }
}

internal data class AchievementRow(
    override val layoutId: Int,
    val hasPlatinum: Boolean,
    val achievementText: String,
) : ListItem {
    /**
     * This bind reuses TextRow with the fixed label "游戏成就" and then sets the achievement icon in
     * the same view.
     */
    override fun bind(view: View) {
        TextRow(
            layoutId, R.id.item_user_profile_achievement_label_text, R.id.item_user_profile_achievement_value_text,
            "游戏成就", achievementText,
        ).bind(view)
        // The platinum icon appears only when hasPlatinum is true; otherwise the plain achievement
        // icon is shown.
        view.findViewById<ImageView>(R.id.item_user_profile_achievement_icon)
            .setImageResource(if (hasPlatinum) R.drawable.ic_achievement_platinum else R.drawable.ic_achievement)
    }
}

/**
 * FollowRow serves both the follow button and the close button. When followed is true it gets the
 * followed background and gray text, which is also the look used for close.
 */
internal data class FollowRow(
    override val layoutId: Int,
    val text: String,
    val followed: Boolean,
    val onClick: () -> Unit,
) : ListItem {
    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.item_user_profile_follow_btn).apply {
            text = this@FollowRow.text
            setBackgroundResource(if (followed) R.drawable.bg_followed_button else R.drawable.bg_unfollowed_button)
            setTextColor(
                getColorRes(
                    if (followed) com.taptap.sdk.common.R.color.tap_sdk_common_gray_07
                    else com.taptap.sdk.common.R.color.tap_sdk_extension_buttonlabel_white
                )
            )
            setDebounceClickListener { onClick() }
        }
    }
}

/**
 * This row's layout is fixed and does not switch with orientation, unlike the other rows, whose
 * layout ids are passed in.
 */
internal data class RelationRow(
    val onInvite: () -> Unit,
    val onChat: () -> Unit,
    val onUnfollow: () -> Unit,
) : ListItem {
    override val layoutId: Int = R.layout.support_item_user_profile_relation

    /**
     * Each of the three containers calls only its own callback, and the callback decides whether
     * the card stays open.
     */
    override fun bind(view: View) {
        view.findViewById<View>(R.id.profile_invite_container).setDebounceClickListener { onInvite() }
        view.findViewById<View>(R.id.profile_chat_container).setDebounceClickListener { onChat() }
        view.findViewById<View>(R.id.profile_unfollow_container).setDebounceClickListener { onUnfollow() }
    }
}
