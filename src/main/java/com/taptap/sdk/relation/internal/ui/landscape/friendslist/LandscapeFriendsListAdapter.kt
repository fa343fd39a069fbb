/*
 * Rows of the landscape friends list: avatar, name (alias first), last message or draft, mute icon
 * and unread badge; the selected friend's row is highlighted. A tap picks the row's friend.
 */
package com.taptap.sdk.relation.internal.ui.landscape.friendslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.formatUnreadCount

internal class LandscapeFriendsListAdapter(
    private val onPick: (FriendsListItem) -> Unit,
) : RecyclerView.Adapter<LandscapeFriendsListAdapter.ViewHolder>() {

    /**
     * Public and mutable: code that changes this list or its items directly must notify the
     * adapter itself, as setData and notifyFriendChanged do.
     */
    val friends = mutableListOf<FriendsListItem>()
    /**
     * Changing this does not rebind anything; the rows of the old and the new friend must be
     * notified so their highlight and badge update.
     */
    var selectedId: String = ""

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.requireViewById(R.id.landscape_friends_item_avatar)
        val name: TextView = view.requireViewById(R.id.landscape_friends_item_name)
        val mute: ImageView = view.requireViewById(R.id.landscape_friends_item_mute)
        val message: TextView = view.requireViewById(R.id.landscape_friends_item_message)
        val unread: TextView = view.requireViewById(R.id.landscape_friends_item_unread)
    }

    /**
     * Replaces the whole list and rebinds every row, so any scroll-preserving per-item animation
     * is lost.
     */
    fun setData(list: List<FriendsListItem>) {
        friends.clear()
        friends.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Rebinds only the first row whose sdkUserId matches and does nothing for an unknown id; the
     * item's data must already be changed in place before this is called.
     */
    fun notifyFriendChanged(sdkUserId: String) {
        val index = friends.indexOfFirst { it.user.sdkUserId == sdkUserId }
        if (index >= 0) notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_landscape_friends_list, parent, false)
    )

    override fun getItemCount(): Int = friends.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val friend = friends[position]
        Glide.with(holder.itemView).load(friend.user.avatar).circleCrop().into(holder.avatar)
        holder.name.text = friend.getName()
        // A friend with a draft shows the draft marker in place of the last message summary.
        holder.message.text = if (friend.hasDraft) "[草稿]" else friend.messageInboxInfo.summary
        if (friend.messageInboxInfo.isMute) holder.mute.visible() else holder.mute.gone()
        val unread = friend.messageInboxInfo.unreadCount
        // The badge stays hidden for the selected friend even with unread messages; for others, 5
        // shows "5" and 150 shows "99+".
        if (unread > 0 && friend.user.sdkUserId != selectedId) {
            holder.unread.text = unread.formatUnreadCount()
            holder.unread.visible()
        } else {
            holder.unread.gone()
        }
        // Rows are reused, so the selected state must be set on every bind, or a recycled row
        // would keep another friend's highlight.
        holder.itemView.isSelected = friend.user.sdkUserId == selectedId
        // The listener is set again on each bind so it captures the friend now at this position,
        // not the one a recycled row showed before.
        holder.itemView.setOnClickListener { onPick(friend) }
    }
}
