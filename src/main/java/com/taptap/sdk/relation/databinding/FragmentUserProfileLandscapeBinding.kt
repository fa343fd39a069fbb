/*
 * View binding of layout fragment_user_profile_landscape, written by hand in the form a generated binding takes (no binding
 * generator in this build): inflate, bind, root and one field per view id.
 */
package com.taptap.sdk.relation.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.R

/**
 * Fourteen views from the profile layout, all found once in bind. profileUserInfoDivider is typed
 * as plain View, so any view class at that id is accepted. The other thirteen must match their
 * declared classes, or bind throws a cast error.
 */
internal class FragmentUserProfileLandscapeBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val profileClose: TextView,
    @JvmField val profileUserAvatar: ImageView,
    @JvmField val profileUserName: TextView,
    @JvmField val infoSection: LinearLayout,
    @JvmField val profileUserInfoGameDuration: TextView,
    @JvmField val profileUserInfoDivider: View,
    @JvmField val profileUserInfoAchievementContainer: LinearLayout,
    @JvmField val profileUserInfoAchievementIcon: ImageView,
    @JvmField val profileUserInfoAchievementText: TextView,
    @JvmField val profileFollowButton: TextView,
    @JvmField val profileUserActionContainer: LinearLayout,
    @JvmField val profileChatContainer: FrameLayout,
    @JvmField val profileInviteContainer: FrameLayout,
    @JvmField val profileUnfollowContainer: FrameLayout,
) : ViewBinding {

    /**
     * Returns the same LinearLayout that bind cast from its argument.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Delegates with no parent and false, so the root stays detached and gets no parent layout
         * params.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentUserProfileLandscapeBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentUserProfileLandscapeBinding {
            // The parent only informs layout params. With attachToRoot false, inflate returns this
            // layout's root.
            val root = inflater.inflate(R.layout.fragment_user_profile_landscape, parent, false)
            if (attachToParent) {
                // Attach is manual and conditional. A null parent turns a true flag into a no-op.
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * The fourteen lookups run in constructor order, and the first failure ends the call with
         * no partial binding. For example, a layout missing profile_invite_container still has the
         * twelve lookups before it succeed, and then bind throws.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentUserProfileLandscapeBinding = FragmentUserProfileLandscapeBinding(
            rootView as LinearLayout,
            rootView.required(R.id.profile_close),
            rootView.required(R.id.profile_user_avatar),
            rootView.required(R.id.profile_user_name),
            rootView.required(R.id.info_section),
            rootView.required(R.id.profile_user_info_game_duration),
            rootView.required(R.id.profile_user_info_divider),
            rootView.required(R.id.profile_user_info_achievement_container),
            rootView.required(R.id.profile_user_info_achievement_icon),
            rootView.required(R.id.profile_user_info_achievement_text),
            rootView.required(R.id.profile_follow_button),
            rootView.required(R.id.profile_user_action_container),
            rootView.required(R.id.profile_chat_container),
            rootView.required(R.id.profile_invite_container),
            rootView.required(R.id.profile_unfollow_container),
        )

        /**
         * Converts a null lookup into a NullPointerException carrying the resource name. T is
         * inferred per argument from the constructor parameter.
         */
        private fun <T : View> View.required(id: Int): T =
            findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
    }
}
