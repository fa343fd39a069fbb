/*
 * Binds the profile header: it sets the username, loads the background through Picasso into a
 * HeaderBackgroundCallback, and loads the avatar into a circle-outlined ImageView. The item passes
 * itself to the callback so the callback can read state.backgroundImageColor once the bitmap
 * arrives, which is why state is a public property.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.taptap.sdk.components.support.widgets.RoundedImageView
import com.taptap.sdk.kit.internal.extensions.applyCircleOutline
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder
import com.taptap.sdk.profile.support.internal.adapter.HeaderViewHolder
import com.taptap.sdk.profile.support.internal.ui.UserProfileFragment
import com.taptap.sdk.profile.support.internal.ui.UserProfileState

/**
 * 头部项
 */
internal data class HeaderItem(
    val state: UserProfileState,
    private val fragment: UserProfileFragment
) : UserProfileItem {
    private var backgroundTarget: HeaderBackgroundCallback? = null

    override fun bind(holder: CustomViewHolder) {
        if (holder !is HeaderViewHolder) return
        val itemView = holder.itemView
        val username = itemView.findViewById<TextView>(R.id.item_user_profile_header_username)
        val background = itemView.findViewById<RoundedImageView>(R.id.item_user_profile_header_background)
        val avatar = itemView.findViewById<ImageView>(R.id.item_user_profile_header_avatar_iv)

        username?.text = getUsernameText(state)
        background.setCornerType(2)
        // Picasso hands the placeholder to the callback's onPrepareLoad, which keeps it on the
        // view until the bitmap or error drawable arrives.
        val target = HeaderBackgroundCallback(background, this)
        backgroundTarget = target
        Picasso.with(itemView.context)
            .load(state.backgroundImageUrl).placeholder(R.drawable.ic_placeholder_user_profile_header)
            .into(target)

        avatar.applyCircleOutline()
        Picasso.with(itemView.context).load(state.avatar).into(avatar)
    }

    override fun getViewType(): Int = 1

    /**
     * A deleted or deactivated account shows a fixed notice instead of the nickname, even if a
     * nickname is present.
     */
    private fun getUsernameText(state: UserProfileState): String {
        return if (state.isDeleted || state.isDeactivated) {
            "该账号已注销"
        } else {
            state.name
        }
    }
}
