/*
 * Backs the landscape invite list, where each row shows a friend's avatar, a name chosen against
 * the search keyword, an activity status and a check mark. The displayed rows and the selected
 * friends are held in separate lists, so a selection survives when setData or setSearchData swaps
 * the rows. Tapping a row toggles its selection, capped at nine, and reports the change to the
 * OnSelectedListener. unselectFriend lets callers clear a selection and redraw that row.
 */
package com.taptap.sdk.relation.internal.ui.landscape.invitelist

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

internal class LandscapeInviteListAdapter : RecyclerView.Adapter<LandscapeInviteVH>() {

    private val inviteFriendList: MutableList<FriendsListItem> = mutableListOf()
    /**
     * Kept apart from the displayed rows and matched by equals, so a friend picked in search
     * results stays checked in the full list.
     */
    private val selectedFriendList: MutableList<FriendsListItem> = mutableListOf()
    private var selectedListener: OnSelectedListener? = null
    private var searchKeyword: String = ""

    /**
     * Hands out the live list, not a copy, so it always reflects the current selection.
     */
    fun getSelectedList(): MutableList<FriendsListItem> {
        return selectedFriendList
    }

    override fun getItemCount(): Int {
        return inviteFriendList.size
    }

    fun setData(list: List<FriendsListItem>) {
        // An empty keyword switches binding back to getName() and makes the listener report
        // isSearching as false.
        searchKeyword = ""
        inviteFriendList.clear()
        inviteFriendList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnSelectedChangeListener(listener: OnSelectedListener) {
        this.selectedListener = listener
    }

    fun setSearchData(list: List<FriendsListItem>, keyword: String) {
        searchKeyword = keyword
        inviteFriendList.clear()
        inviteFriendList.addAll(list)
        notifyDataSetChanged()
    }

    fun unselectFriend(friend: FriendsListItem) {
        selectedFriendList.remove(friend)
        notifyItemChanged(inviteFriendList.indexOf(friend), Unit)
    }

    override fun onBindViewHolder(holder: LandscapeInviteVH, position: Int) {
        val item = inviteFriendList[position]
        Glide.with(holder.itemView.context).load(item.user.avatar).circleCrop().into(holder.avatar)

        // The match ignores case. With keyword "ann", alias "Annie" is shown; failing that, a name
        // containing "ann" is shown; otherwise getName() is used.
        if (searchKeyword.isNotEmpty() && item.user.alias.contains(searchKeyword, true)) {
            holder.name.text = item.user.alias
        } else if (searchKeyword.isNotEmpty() && item.user.name.contains(searchKeyword, true)) {
            holder.name.text = item.user.name
        } else {
            holder.name.text = item.getName()
        }

        // Recomputed on every bind because a recycled holder may still carry another friend's
        // check state.
        holder.inviteSelect.isSelected = selectedFriendList.contains(item)
        holder.inviteSelect.invalidate()
        // Label type 1 shows the gaming icon, type 2 shows the online icon, and anything else
        // hides the whole status block.
        when (item.activityStatus.label.type.toInt()) {
            1 -> {
                holder.gameStatusContainer.visible()
                holder.gameStatusText.text = item.activityStatus.label.text
                holder.gamingIcon.visible()
                holder.onlineIcon.gone()
            }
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
            // With nine selected, only a tap on an already checked row gets through, so
            // deselecting still works.
            if (selectedFriendList.size >= 9 && !holder.inviteSelect.isSelected) {
                showToast("最多选择9位好友")
                return@setOnClickListener
            }
            holder.inviteSelect.isSelected = !holder.inviteSelect.isSelected
            holder.inviteSelect.invalidate()
            if (holder.inviteSelect.isSelected) {
                selectedFriendList.add(item)
                selectedListener?.onSelected(item, false, searchKeyword.isNotEmpty())
            } else {
                selectedFriendList.remove(item)
                // isEmpty is true when this removal cleared the last selection.
                selectedListener?.onUnselected(item, selectedFriendList.isEmpty(), searchKeyword.isNotEmpty())
            }
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): LandscapeInviteVH {
        return LandscapeInviteVH(LayoutInflater.from(container.context).inflate(R.layout.item_landscape_invite_list, container, false))
    }
}
