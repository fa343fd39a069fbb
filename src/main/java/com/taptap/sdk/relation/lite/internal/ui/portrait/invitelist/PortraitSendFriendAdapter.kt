/*
 * Shows the avatars of friends chosen for sending, in the order they were added. Tapping an avatar
 * drops that friend and reports it through onUnselected, with lastOne set once the list is empty.
 * The adding and removing methods are called from outside to keep this list matched with the
 * invite list's selection; removeData does not call the listener.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup
import com.squareup.picasso.Picasso
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.ui.widgets.CircleTransform

/** @suppress */
internal class PortraitSendFriendAdapter : RecyclerView.Adapter<PortraitSendFriendVH>() {
  private val sendList = ArrayList<FriendsListItem>()
  private var unselectedListener: OnSelectedListener? = null

  override fun onCreateViewHolder(container: ViewGroup, viewType: Int): PortraitSendFriendVH {
    return PortraitSendFriendVH(
      LayoutInflater.from(container.context)
        .inflate(R.layout.relation_lite_item_portrait_send_list, container, false)
    )
  }

  override fun onBindViewHolder(holder: PortraitSendFriendVH, position: Int) {
    val friend = sendList[position]
    with(holder.itemView.context) {
      Picasso.with(this)
        .load(friend.user.avatar)
        .transform(CircleTransform())
        .into(holder.avatar)
    }
    // Removes by object rather than position, so the click still finds the friend after other rows
    // shift.
    holder.itemView.setDebounceClickListener {
      sendList.remove(friend)
      // Reports before rebinding, so the listener can clear the matching check in the invite list.
      unselectedListener?.onUnselected(friend, lastOne = sendList.isEmpty())
      this.notifyDataSetChanged()
    }
  }

  override fun getItemCount(): Int = sendList.size

  fun addData(friend: FriendsListItem) {
    this.sendList.add(friend)
    this.notifyDataSetChanged()
  }

  fun setSelectedListener(listener: OnSelectedListener) {
    this.unselectedListener = listener
  }

  /**
   * Removing a friend not in the list leaves it unchanged, but all rows still rebind.
   */
  fun removeData(friend: FriendsListItem) {
    this.sendList.remove(friend)
    notifyDataSetChanged()
  }
}
