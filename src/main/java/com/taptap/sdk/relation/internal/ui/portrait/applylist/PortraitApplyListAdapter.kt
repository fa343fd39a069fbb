/*
 * Shows the list of friend applications, with an avatar, name, source and a follow-back button on
 * each row. The rows come from `dataSet` in `BaseAdapter`. `addData` appends pages of rows.
 * `onUserFollowed` and `onUserUnfollowed` update a row's `following` flag once the outside
 * callback reports a result. A button click sends a tracking event and then asks
 * `followActionCallback` to follow or unfollow. Exposure tracking sends a view event that reflects
 * the same follow state.
 */
package com.taptap.sdk.relation.internal.ui.portrait.applylist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.taptap.sdk.common.R as CommonR
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.FriendsFollowActionCallback
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.internal.track.FriendsApplyFollowBtnClickEvent
import com.taptap.sdk.relation.internal.track.FriendsApplyFollowBtnExposeEvent

internal class PortraitApplyListAdapter(fragment: Fragment) :
    BaseAdapter<FriendsApplyListItem, PortraitApplyListVH>(fragment) {

    /**
     * Stays null until `setFollowActionCallback` is called, so a click before then only sends the
     * tracking event.
     */
    private var followActionCallback: FriendsFollowActionCallback? = null

    /**
     * Appends and notifies only the new range: with 5 rows and 3 new items, positions 5 to 7 are
     * inserted and existing rows are not rebound.
     */
    fun addData(list: List<FriendsApplyListItem>) {
        val start = dataSet.size
        dataSet.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Finds the first row with the same `sdkUserId`, copies the caller's `following` value into it
     * and refreshes just that row. If no row matches, nothing changes.
     */
    fun onUserFollowed(user: FriendsFollowItem) {
        for ((i, u) in dataSet.withIndex()) {
            if (u.info.sdkUserId == user.sdkUserId) {
                u.following = user.following
                notifyItemChanged(i, Unit)
                break
            }
        }
    }

    /**
     * Works the same way as `onUserFollowed`: the new flag always comes from the passed item, not
     * from this method.
     */
    fun onUserUnfollowed(user: FriendsFollowItem) {
        for ((i, u) in dataSet.withIndex()) {
            if (u.info.sdkUserId == user.sdkUserId) {
                u.following = user.following
                notifyItemChanged(i, Unit)
                break
            }
        }
    }

    fun setFollowActionCallback(callback: FriendsFollowActionCallback) {
        followActionCallback = callback
    }

    override fun onBindViewHolder(holder: PortraitApplyListVH, position: Int) {
        val item = dataSet[position]
        Glide.with(holder.itemView.context).load(item.info.avatar).circleCrop()
            .into(holder.avatar)
        holder.name.text = item.info.name
        holder.from.text = item.info.followSource
        // Label, background and text colour are all picked from one flag, so a refreshed row
        // always matches its current state.
        if (item.following) {
            holder.followText.text = "互关"
            holder.followText.setBackgroundResource(R.drawable.bg_follow_button_followed)
            holder.followText.setTextColor(holder.itemView.resources.getColor(CommonR.color.tap_sdk_common_gray_07))
        }else{
            holder.followText.text = "回关"
            holder.followText.setTextColor(holder.itemView.resources.getColor(CommonR.color.tap_sdk_extension_buttonlabel_white))
            holder.followText.setBackgroundResource(R.drawable.bg_follow_button_unfollowed)
        }
        // The listener reads `item.following` when clicked, not when bound. Since the follow
        // methods mutate this same object, the callback picks follow or unfollow from the current
        // state.
        holder.followText.setDebounceClickListener {
            friendsApplyFollowBtnClickEvent(item)
            if(item.following){
                followActionCallback?.onUnfollowUser(item)
            }else {
                followActionCallback?.onFollowUser(item)
            }
        }
    }

    override fun onCreateViewHolder(
        container: ViewGroup,
        viewType: Int,
    ): PortraitApplyListVH {
        return PortraitApplyListVH(
            LayoutInflater.from(container.context)
                .inflate(R.layout.item_portrait_apply_list, container, false)
        )
    }

    /**
     * Runs before the callback, so the object type records the state before the click:
     * `follow_btn` when not yet following.
     */
    private fun friendsApplyFollowBtnClickEvent(item: FriendsApplyListItem) {
        FriendsApplyFollowBtnClickEvent.Builder()
            .action("click")
            .page("friend_list")
            .objectType(
                if (!item.following) {
                    "follow_btn"
                } else {
                    "not_follow_btn"
                }
            )
            .putExtras("follow_sdk_user_id", item.info.sdkUserId)
            .build().submit()
    }

    private fun friendsApplyFollowBtnExposeEvent(item: FriendsApplyListItem) {
        FriendsApplyFollowBtnExposeEvent.Builder()
            .action("view")
            .page("friend_list")
            .objectType(
                if (!item.following) {
                    "follow_btn"
                } else {
                    "not_follow_btn"
                }
            ).putExtras("follow_sdk_user_id", item.info.sdkUserId)
            .build().submit()
    }

    /**
     * Each reported exposure sends a view event carrying the row's current follow state.
     */
    override fun trackItemExposure(position: Int, item: FriendsApplyListItem) {
        friendsApplyFollowBtnExposeEvent(item)
    }
}
