/*
 * Concrete profile adapter that lets each item decide its own row type and binding, and maps each
 * type to a holder and layout. RecyclerView asks getItemViewType for a position and creates a
 * holder for that type through onCreateViewHolder. onBindViewHolder then hands the holder back to
 * the same item to fill.
 */
package com.taptap.sdk.profile.support.internal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.profile.support.R
import com.taptap.sdk.profile.support.internal.adapter.items.UserProfileItem

internal class UserProfileAdapter : CustomAdapter<UserProfileItem, CustomViewHolder>() {
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The item receives the holder that was created for its own viewType, so the item's type
        // and its bind logic must stay consistent.
        dataList[position].bind(holder)
    }

    override fun getItemViewType(position: Int): Int {
        // The returned id must be one of the CustomViewHolder type constants; any other value
        // makes holder creation throw IllegalArgumentException.
        return dataList[position].getViewType()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // The inflater comes from the parent's context, so inflated rows use that context's theme
        // and resources.
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        // Orientation is checked when a holder is created, not when it is bound, so holders made
        // before a rotation keep their old layout until they are recreated.
        return when (viewType) {
            CustomViewHolder.TYPE_HEADER -> {
                // attachToRoot is false because RecyclerView attaches the item view itself; the
                // parent is still passed so its layout params are resolved.
                val view =
                    inflater.inflate(
                        if (isLandscape()) {
                            R.layout.support_item_user_profile_header_landscape
                        } else {
                            R.layout.support_item_user_profile_header_portrait
                        },
                        parent,
                        false
                    )
                HeaderViewHolder(view)
            }
            CustomViewHolder.TYPE_GAME_DURATION -> {
                val view =
                    inflater.inflate(
                        if (isLandscape()) {
                            R.layout.support_item_user_profile_game_duration_landscape
                        } else {
                            R.layout.support_item_user_profile_game_duration_portrait
                        },
                        parent,
                        false
                    )
                GameDurationViewHolder(view)
            }
            CustomViewHolder.TYPE_ACHIEVEMENT -> {
                val view =
                    inflater.inflate(
                        if (isLandscape()) {
                            R.layout.support_item_user_profile_achievement_landscape
                        } else {
                            R.layout.support_item_user_profile_achievement_portrait
                        },
                        parent,
                        false
                    )
                AchievementViewHolder(view)
            }
            CustomViewHolder.TYPE_LEADERBOARD -> {
                val view =
                    inflater.inflate(
                        if (isLandscape()) {
                            R.layout.support_item_user_profile_leaderboard_landscape
                        } else {
                            R.layout.support_item_user_profile_leaderboard_portrait
                        },
                        parent,
                        false
                    )
                LeaderboardViewHolder(view)
            }
            CustomViewHolder.TYPE_FOLLOW_BUTTON -> {
                val view =
                    inflater.inflate(
                        if (isLandscape()) {
                            R.layout.support_item_user_profile_follow_button_landscape
                        } else {
                            R.layout.support_item_user_profile_follow_button_portrait
                        },
                        parent,
                        false
                    )
                FollowButtonViewHolder(view)
            }
            // The relation row uses a single layout whatever the orientation.
            CustomViewHolder.TYPE_RELATION -> {
                val view = inflater.inflate(R.layout.support_item_user_profile_relation, parent, false)
                RelationViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }
}
