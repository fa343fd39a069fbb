/*
 * Binds the landscape invite list, where the user picks up to 9 friends. The adapter keeps the
 * displayed rows and the selected friends in separate lists. Selection is matched by item
 * equality, not by position, so a friend stays selected when the list is replaced by paging or
 * search. Row clicks toggle the selection and call OnSelectedListener. desktopReplay is true
 * whenever a search keyword is active.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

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

internal class LandscapeInviteListAdapter : RecyclerView.Adapter<LandscapeInviteVH>() {

  /**
   * These are the rows currently shown. setData, addData and setSearchData each replace the whole
   * list.
   */
  private val inviteFriendList = arrayListOf<FriendsListItem>()
  /**
   * contains() and remove() on this list use FriendsListItem equality, which decides whether a
   * rebound row shows as checked.
   */
  private val selectedFriendList = arrayListOf<FriendsListItem>()
  private var selectedListener: OnSelectedListener? = null

  /**
   * An empty value means no search is active. setSearchData sets it and setData clears it.
   */
  private var searchKeyword: String = ""

  override fun onCreateViewHolder(container: ViewGroup, viewType: Int): LandscapeInviteVH {
    val view =
        LayoutInflater.from(container.context)
            .inflate(R.layout.relation_lite_item_landscape_invite_list, container, false)

    return LandscapeInviteVH(view)
  }

  override fun onBindViewHolder(holder: LandscapeInviteVH, position: Int) {
    val data = inviteFriendList[position]
    Picasso.with(holder.itemView.context).load(data.user.avatar).transform(CircleTransform()).into(
        holder.avatar
    )
    // During a search the display name prefers the alias if it contains the keyword, ignoring
    // case. Next it tries the name, and otherwise it falls back to getName(). For example, keyword
    // "li" with alias "Lily" and name "Bob" shows "Lily".
    holder.name.text =
        if (searchKeyword.isNotEmpty() && data.user.alias.contains(searchKeyword, true)) {
          data.user.alias
        } else if (searchKeyword.isNotEmpty() && data.user.name.contains(searchKeyword, true)) {
          data.user.name
        } else {
          data.getName()
        }
    // The checked state is recomputed on every bind, because a recycled holder may still show
    // another friend's state.
    holder.inviteSelect.isSelected = selectedFriendList.contains(data)
    holder.inviteSelect.invalidate()
    // 1: 游戏中, 2: 在线
    when (data.activityStatus.label.type) {
      1 -> {
        holder.gameStatusContainer.visible()
        holder.gameStatusText.text = data.activityStatus.label.text
        holder.gamingIcon.visible()
        holder.onlineIcon.gone()
      }
      2 -> {
        holder.gameStatusContainer.visible()
        holder.gameStatusText.text = data.activityStatus.label.text
        holder.gamingIcon.gone()
        holder.onlineIcon.visible()
      }
      else -> {
        holder.gameStatusContainer.gone()
      }
    }
    holder.itemView.setDebounceClickListener {
      // When 9 friends are already selected, a click on an unchecked row only shows a toast. A
      // click on a checked row can still deselect it.
      if (selectedFriendList.size >= 9 && !holder.inviteSelect.isSelected) {
        showToast("最多选择9位好友")
        return@setDebounceClickListener
      }
      // The view state flips first, and the list and listener then follow that new state.
      holder.inviteSelect.isSelected = !holder.inviteSelect.isSelected
      holder.inviteSelect.invalidate()
      if (holder.inviteSelect.isSelected) {
        selectedFriendList.add(data)
        selectedListener?.onSelected(friend = data, isSearching = searchKeyword.isNotEmpty())
      } else {
        selectedFriendList.remove(data)
        // The second argument tells the listener whether the selection is now empty.
        selectedListener?.onUnselected(
            data,
            selectedFriendList.isEmpty(),
            isSearching = searchKeyword.isNotEmpty()
        )
      }
    }
  }

  override fun getItemCount() = inviteFriendList.size

  fun setData(list: List<FriendsListItem>) {
    // Leaving search mode does not clear selectedFriendList, so selections made during a search
    // carry over.
    searchKeyword = ""
    inviteFriendList.clear()
    inviteFriendList.addAll(list)
    notifyDataSetChanged()
  }

  fun addData(list: List<FriendsListItem>) {
    val start = itemCount
    inviteFriendList.addAll(list)

    notifyItemRangeInserted(start, list.size)
  }

  fun setSearchData(list: List<FriendsListItem>, keyword: String) {
    this.searchKeyword = keyword
    inviteFriendList.clear()
    inviteFriendList.addAll(list)

    notifyDataSetChanged()
  }

  /**
   * This returns the adapter's own list, so the caller's changes alter the selection directly.
   */
  fun getSelectedList() = this.selectedFriendList

  /**
   * The Unit payload rebinds only this row, so its check icon follows the removal.
   */
  fun unselectFriend(friend: FriendsListItem) {
    this.selectedFriendList.remove(friend)
    notifyItemChanged(inviteFriendList.indexOf(friend), Unit)
  }

  fun setOnSelectedChangeListener(listener: OnSelectedListener) {
    this.selectedListener = listener
  }
}
