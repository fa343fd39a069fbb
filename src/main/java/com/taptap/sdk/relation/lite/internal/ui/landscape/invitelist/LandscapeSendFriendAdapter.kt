/*
 * Shows the avatars of friends chosen to receive an invite. Outside code calls addData and
 * removeData to mirror the invite list's selection. Tapping an avatar removes that friend here and
 * calls OnSelectedListener.onUnselected, so the other list can clear its check.
 */
package com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup

import com.squareup.picasso.Picasso
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.model.FriendsListItem
import com.taptap.sdk.relation.lite.internal.ui.widgets.CircleTransform

internal class LandscapeSendFriendAdapter : RecyclerView.Adapter<LandscapeSendFriendVH>() {

  /**
   * Entries keep the order they were added in. remove() drops the first entry equal to the given
   * friend.
   */
  private val sendList = arrayListOf<FriendsListItem>()
  private var unselectedListener: OnSelectedListener? = null

  override fun onCreateViewHolder(container: ViewGroup, viewType: Int): LandscapeSendFriendVH {
    val view =
        LayoutInflater.from(container.context)
            .inflate(R.layout.relation_lite_item_landscape_send_list, container, false)
    return LandscapeSendFriendVH(view)
  }

  override fun onBindViewHolder(holder: LandscapeSendFriendVH, position: Int) {
    val item = sendList[position]
    Picasso.with(holder.itemView.context).load(item.user.avatar).transform(CircleTransform()).into(
        holder.avatar
    )
    // The click removes the item, reports whether the list is now empty, and then animates the
    // removal. bindingAdapterPosition gives the row's current index even after earlier rows were
    // removed.
    holder.itemView.setDebounceClickListener {
      sendList.remove(item)
      unselectedListener?.onUnselected(item, sendList.isEmpty())
      notifyItemRemoved(holder.bindingAdapterPosition)
    }
  }

  override fun getItemCount() = sendList.size

  fun addData(friend: FriendsListItem) {
    this.sendList.add(friend)
    // Every single add or remove triggers a full refresh of the list.
    notifyDataSetChanged()
  }

  fun removeData(friend: FriendsListItem) {
    this.sendList.remove(friend)
    notifyDataSetChanged()
  }

  fun setSelectedListener(listener: OnSelectedListener) {
    this.unselectedListener = listener
  }
}
