/*
 * Compares two snapshots of the friend list for DiffUtil. It pairs old and new rows by the user's
 * sdkUserId in areItemsTheSame, then checks each paired row in areContentsTheSame to decide
 * whether it must be redrawn.
 */
package com.taptap.sdk.relation.internal.utils

import androidx.recyclerview.widget.DiffUtil
import com.taptap.sdk.relation.internal.model.FriendsListItem

class FriendListDiffCallback(
    private val currentList: List<FriendsListItem>,
    private val newList: List<FriendsListItem>,
) : DiffUtil.Callback() {
    override fun getOldListSize() = currentList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean = currentList[oldItemPosition].user.sdkUserId == newList[newItemPosition].user.sdkUserId

    /**
     * The whole-item == check comes first, so the field checks after it can only turn a match into
     * a mismatch. A row counts as unchanged only when every clause holds.
     */
    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean = (
        (currentList[oldItemPosition] == newList[newItemPosition])
            && (currentList[oldItemPosition].user.sdkUserId == newList[newItemPosition].user.sdkUserId)
            && (currentList[oldItemPosition].user.name == newList[newItemPosition].user.name)
            && (currentList[oldItemPosition].user.alias == newList[newItemPosition].user.alias)
            && (currentList[oldItemPosition].messageInboxInfo.id == newList[newItemPosition].messageInboxInfo.id)
            && (currentList[oldItemPosition].messageInboxInfo.isMute == newList[newItemPosition].messageInboxInfo.isMute)
            && (currentList[oldItemPosition].messageInboxInfo.unreadCount == newList[newItemPosition].messageInboxInfo.unreadCount)
            && (currentList[oldItemPosition].messageInboxInfo.summary == newList[newItemPosition].messageInboxInfo.summary)
            && (currentList[oldItemPosition].hasDraft == newList[newItemPosition].hasDraft)
        )
}
