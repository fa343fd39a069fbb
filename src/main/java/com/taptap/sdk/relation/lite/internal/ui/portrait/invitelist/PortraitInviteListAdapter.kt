/*
 * Binds the portrait friend list and tracks which friends are checked for invitation. Rows show an
 * avatar, a display name and an optional status label, and tapping a row toggles its check.
 * Selection lives in selectedFriendList, apart from the shown list, so it survives new data or
 * search results. Each toggle is reported through OnSelectedListener, and unselectFriend lets
 * outside code clear a check without that callback.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup
import com.squareup.picasso.Picasso
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.extensions.getName
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.ui.widgets.CircleTransform

/** @suppress */
internal class PortraitInviteListAdapter : RecyclerView.Adapter<PortraitInviteVH>() {
  private val inviteFriendList = ArrayList<FriendsListItem>()
  /**
   * Kept apart from inviteFriendList, so a friend stays selected while hidden by a search.
   */
  private val selectedFriendList = ArrayList<FriendsListItem>()
  private var selectedListener: OnSelectedListener? = null
  /**
   * An empty keyword means no search is active; it also picks which name a row shows and sets
   * isSearching in callbacks.
   */
  private var searchKeyword = ""

  override fun onCreateViewHolder(container: ViewGroup, viewType: Int): PortraitInviteVH {
    return PortraitInviteVH(
      LayoutInflater.from(container.context)
        .inflate(R.layout.relation_lite_item_portrait_invite_list, container, false)
    )
  }

  override fun onBindViewHolder(holder: PortraitInviteVH, position: Int) {
    val friend = inviteFriendList[position]
    with(holder.itemView.context) {
      Picasso.with(this)
        .load(friend.user.avatar)
        .transform(CircleTransform())
        .into(holder.avatar)
    }
    // While searching, the alias is shown if it matches the keyword ignoring case, then the user
    // name; otherwise the name extension is shown, so a row shows the text that matched.
    holder.name.text =
      when {
        searchKeyword.isNotEmpty() && friend.user.alias.contains(searchKeyword, true) -> friend.user.alias
        searchKeyword.isNotEmpty() && friend.user.name.contains(searchKeyword, true) -> friend.user.name
        else -> friend.getName()
      }
    // Holders are recycled, so the check state is always reset from selectedFriendList rather than
    // left from an earlier row.
    holder.inviteSelect.isSelected = selectedFriendList.contains(friend)
    holder.inviteSelect.invalidate()
    // Label type 1 shows the gaming icon, type 2 the online icon, and any other type hides the
    // whole status area.
    when (friend.activityStatus.label.type) {
      1 -> {
        holder.gameStatusContainer.visible()
        holder.gameStatusText.text = friend.activityStatus.label.text
        holder.gamingIcon.visible()
        holder.onlineIcon.gone()
      }

      2 -> {
        holder.gameStatusContainer.visible()
        holder.gameStatusText.text = friend.activityStatus.label.text
        holder.gamingIcon.gone()
        holder.onlineIcon.visible()
      }

      else -> {
        holder.gameStatusContainer.gone()
      }
    }
    holder.itemView.setDebounceClickListener {
      // Caps the selection at 9: a tenth pick is refused with a toast, but unchecking still works
      // while 9 are selected.
      if (selectedFriendList.size >= 9 && !holder.inviteSelect.isSelected) {
        showToast("最多选择9位好友")
        return@setDebounceClickListener
      }
      holder.inviteSelect.isSelected = !holder.inviteSelect.isSelected
      holder.inviteSelect.invalidate()
      if (holder.inviteSelect.isSelected) {
        selectedFriendList.add(friend)
        selectedListener?.onSelected(friend, isSearching = searchKeyword.isNotEmpty())
      } else {
        selectedFriendList.remove(friend)
        // lastOne is true when this removal empties the selection, e.g. checking one friend and
        // then unchecking it leaves size 0.
        selectedListener?.onUnselected(
          friend,
          lastOne = selectedFriendList.isEmpty(),
          isSearching = searchKeyword.isNotEmpty()
        )
      }
    }
  }

  override fun getItemCount(): Int = inviteFriendList.size

  /**
   * Clears the search keyword, so rows go back to the default name.
   */
  fun setData(friends: List<FriendsListItem>) {
    searchKeyword = ""
    inviteFriendList.clear()
    inviteFriendList.addAll(friends)
    notifyDataSetChanged()
  }

  fun setSearchResult(friends: List<FriendsListItem>, keyword: String) {
    searchKeyword = keyword
    inviteFriendList.clear()
    inviteFriendList.addAll(friends)
    notifyDataSetChanged()
  }

  fun addData(friends: List<FriendsListItem>) {
    val start = itemCount
    inviteFriendList.addAll(friends)
    notifyItemRangeInserted(start, friends.size)
  }

  fun setOnSelectedChangeListener(listener: OnSelectedListener) {
    selectedListener = listener
  }

  /**
   * Clears the check on every row holding this friend without calling the listener.
   */
  fun unselectFriend(friend: FriendsListItem) {
    selectedFriendList.remove(friend)
    notifyDataSetChanged()
  }

  /**
   * Gives back selectedFriendList itself typed as a read-only List, so the caller sees later
   * changes.
   */
  fun getSelectedList(): List<FriendsListItem> = selectedFriendList
}
