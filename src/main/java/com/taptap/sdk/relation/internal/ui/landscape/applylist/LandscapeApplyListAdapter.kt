/*
 * Shows friend-apply rows with avatar, name, source and a follow toggle, and reports clicks and
 * exposures of that toggle to RelationTracker. Pages are appended through addData, and follow
 * results come back through onUserFollowed or onUserUnfollowed, which update the matching item in
 * place and rebind only that row. A click never changes state itself: it logs the event and passes
 * the item to the callback, choosing unfollow or follow from the current following flag.
 */
package com.taptap.sdk.relation.internal.ui.landscape.applylist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.FriendsFollowActionCallback
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.relation.internal.model.FriendsFollowItem

internal class LandscapeApplyListAdapter(fragment: Fragment) :
    BaseAdapter<FriendsApplyListItem, LandscapeApplyListVH>(fragment) {

    /**
     * The element id reflects the state shown before the click: a followed item logs
     * "not_follow_btn", any other logs "follow_btn".
     */
    private fun FriendsApplyListItem.followBtnClick() = RelationTracker.click(
        page = "friend_list",
        objectType = if (following) {
            "not_follow_btn"
        } else {
            if (!following) {
                "follow_btn"
            } else {
                throw IllegalStateException()
            }
        },
        extraMap = hashMapOf("follow_sdk_user_id" to info.sdkUserId)
    )

    /**
     * Uses the same element-id choice as followBtnClick, logged as a view event instead.
     */
    private fun FriendsApplyListItem.followBtnExpose() =
        RelationTracker.view(
            page = "friend_list",
            objectType = if (following) {
                "not_follow_btn"
            } else {
                if (!following) {
                    "follow_btn"
                } else {
                    throw IllegalStateException()
                }
            },
            extraMap = hashMapOf("follow_sdk_user_id" to info.sdkUserId)
        )

    /**
     * Reports the follow button's element id for the item's current state.
     */
    override fun trackItemExposure(position: Int, item: FriendsApplyListItem) {
        item.followBtnExpose()
    }

    /**
     * Null until setFollowActionCallback runs, so earlier clicks are only logged.
     */
    private var followActionCallback: FriendsFollowActionCallback? = null

    fun addData(list: List<FriendsApplyListItem>) {
        // New items start right after the previous last item
        val before = dataSet.size
        dataSet.addAll(list)
        // For example, with 20 rows and 10 new items, positions 20 to 29 are inserted; an empty
        // list notifies a zero-length range.
        notifyItemRangeInserted(before, list.size)
    }

    override fun getItemCount(): Int = dataSet.size

    /**
     * Matches by sdkUserId and copies the following flag; only the first match changes, and an
     * unknown user leaves the list untouched.
     */
    fun onUserFollowed(user: FriendsFollowItem) {
        dataSet.forEachIndexed { i, it ->
            if (it.info.sdkUserId == user.sdkUserId) {
                it.following = user.following
                // A non-null payload lets the default item animator reuse this holder instead of
                // cross-fading a new one.
                notifyItemChanged(i, Unit)
                return
            }
        }
    }

    fun setFollowActionCallback(callback: FriendsFollowActionCallback) {
        this.followActionCallback = callback
    }

    fun onUserUnfollowed(user: FriendsFollowItem) {
        dataSet.forEachIndexed { i, it ->
            if (it.info.sdkUserId == user.sdkUserId) {
                it.following = user.following
                notifyItemChanged(i, Unit)
                return
            }
        }
    }

    /**
     * Sets every view from the item, so the button's look and action always follow the current
     * following flag.
     */
    override fun onBindViewHolder(holder: LandscapeApplyListVH, position: Int) {
        val item = dataSet[position]
        Glide.with(holder.itemView.context).load(item.info.avatar).circleCrop()
            .into(holder.avatar)
        holder.name.text = item.info.name
        holder.from.text = item.info.followSource
        if (item.following) {
            holder.followText.text = "\u4e92\u5173"
            holder.followText.setBackgroundResource(R.drawable.bg_follow_button_followed)
            holder.followText.setTextColor(
                holder.itemView.resources.getColor(
                    com.taptap.sdk.common.R.color.tap_sdk_common_gray_07
                )
            )
        } else {
            holder.followText.text = "\u56de\u5173"
            holder.followText.setTextColor(
                holder.itemView.resources.getColor(
                    com.taptap.sdk.common.R.color.tap_sdk_extension_buttonlabel_white
                )
            )
            holder.followText.setBackgroundResource(R.drawable.bg_follow_button_unfollowed)
        }
        // The listener captures the item from this bind; each rebind replaces it, so a click acts
        // on the item last bound to this holder.
        holder.followText.setDebounceClickListener {
            item.followBtnClick()
            if (item.following) {
                followActionCallback?.onUnfollowUser(item)
            } else {
                followActionCallback?.onFollowUser(item)
            }
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): LandscapeApplyListVH {
        // Passing false for attachToRoot leaves adding the row to RecyclerView, while the parent
        // still supplies layout params.
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.item_landscape_apply_list, container, false)
        return LandscapeApplyListVH(view)
    }
}
