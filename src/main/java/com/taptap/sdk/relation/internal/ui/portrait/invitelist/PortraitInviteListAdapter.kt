/*
 * Shows invitable friends as a checkable list capped at nine picks. Row data is replaced by
 * setData or setSearchResult, while the selection list is kept apart, so picks survive a new
 * search. A row click toggles the checkmark, updates the selection and tells the
 * OnSelectedListener.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.model.FriendsListItem

internal class PortraitInviteListAdapter : RecyclerView.Adapter<PortraitInviteVH>() {
    private val inviteFriendList = arrayListOf<FriendsListItem>()
    /**
     * Membership is checked with FriendsListItem equality, so a friend picked in one result set
     * still shows as checked when the same item reappears in another.
     */
    private val selectedFriendList = arrayListOf<FriendsListItem>()
    val selectedList: List<FriendsListItem>
        get() = selectedFriendList
    /**
     * Empty means no active search; it drives both the name shown and the isSearching flag sent to
     * the listener.
     */
    private var searchKeyword = ""
    private var selectedListener: OnSelectedListener? = null

    override fun getItemCount(): Int {
        return inviteFriendList.size
    }

    fun setData(list: List<FriendsListItem>) {
        searchKeyword = ""
        inviteFriendList.clear()
        inviteFriendList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnSelectedChangeListener(listener: OnSelectedListener) {
        this.selectedListener = listener
    }

    fun setSearchResult(list: List<FriendsListItem>, keyword: String) {
        searchKeyword = keyword
        inviteFriendList.clear()
        inviteFriendList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Does not notify the listener, and rebinds every row so the checkmark of the removed friend
     * clears.
     */
    fun unselectFriend(friend: FriendsListItem) {
        selectedFriendList.remove(friend)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PortraitInviteVH, position: Int) {
        val item = inviteFriendList[position]
        Glide.with(holder.itemView.context).load(item.user.avatar).circleCrop().into(holder.avatar)
        // With a keyword, shows whichever of alias or name matched it, ignoring case; for keyword
        // "an", alias "Dan" wins over name "Anna" because alias is tested first.
        holder.name.text = if (searchKeyword.isNotEmpty() &&
            item.user.alias.contains(searchKeyword, true)
        ) {
            item.user.alias
        } else if (searchKeyword.isNotEmpty() && item.user.name.contains(searchKeyword, true)) {
            item.user.name
        } else {
            item.getName()
        }
        // The checkmark comes from the selection list, not from the recycled view, since holders
        // are reused for other rows.
        holder.inviteSelect.isSelected = selectedFriendList.contains(item)
        holder.inviteSelect.invalidate()
        when (item.activityStatus.label.type) {
            // 1: playing a game
            1 -> {
                holder.gameStatusContainer.visible()
                holder.gameStatusText.text = item.activityStatus.label.text
                holder.gamingIcon.visible()
                holder.onlineIcon.gone()
            }

            // 2: online
            2 -> {
                holder.gameStatusContainer.visible()
                holder.gameStatusText.text = item.activityStatus.label.text
                holder.gamingIcon.gone()
                holder.onlineIcon.visible()
            }

            else -> {
                holder.gameStatusContainer.gone()
            }
        }
        holder.itemView.setOnClickListener {
            // The cap applies only to new picks: with nine already chosen, clicking a checked row
            // still unchecks it, while an unchecked one shows a toast and stays unchanged.
            if (selectedFriendList.size >= 9 && !holder.inviteSelect.isSelected) {
                showToast("最多选择9位好友")
                return@setOnClickListener
            }
            holder.inviteSelect.isSelected = !holder.inviteSelect.isSelected
            holder.inviteSelect.invalidate()
            if (holder.inviteSelect.isSelected) {
                selectedFriendList.add(item)
                selectedListener?.onSelected(item, isSearching = searchKeyword.isNotEmpty())
            } else {
                selectedFriendList.remove(item)
                // Passes whether the selection is now empty, which onSelected never needs since a
                // pick always leaves at least one.
                selectedListener?.onUnselected(
                    item,
                    selectedFriendList.isEmpty(),
                    searchKeyword.isNotEmpty()
                )
            }
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): PortraitInviteVH {
        val view = LayoutInflater.from(container.context)
            .inflate(
                R.layout.item_portrait_invite_list,
                container,
                false
            )
        return PortraitInviteVH(view)
    }
}
