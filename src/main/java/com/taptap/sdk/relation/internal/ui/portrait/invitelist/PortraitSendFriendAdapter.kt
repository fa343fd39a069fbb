/*
 * Shows the avatars of friends picked for sending, in the order they were added. Outside code adds
 * and removes entries, and tapping an avatar removes it here and reports onUnselected to the
 * listener.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.model.FriendsListItem

internal class PortraitSendFriendAdapter : RecyclerView.Adapter<PortraitSendFriendVH>() {
    private val sendList = arrayListOf<FriendsListItem>()
    private var unselectedListener: OnSelectedListener? = null

    /**
     * There is no duplicate check, so adding the same friend twice shows it twice.
     */
    fun addData(friend: FriendsListItem) {
        sendList.add(friend)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return sendList.size
    }

    fun removeData(friend: FriendsListItem) {
        sendList.remove(friend)
        notifyDataSetChanged()
    }

    fun setSelectedListener(listener: OnSelectedListener) {
        unselectedListener = listener
    }

    override fun onBindViewHolder(holder: PortraitSendFriendVH, position: Int) {
        val item = sendList[position]
        Glide.with(holder.itemView.context).load(item.user.avatar).circleCrop().into(holder.avatar)
        holder.itemView.setOnClickListener {
            sendList.remove(item)
            // Reports whether the list is now empty, with isSearching left at its default false;
            // this adapter does not touch any other list's selection.
            unselectedListener?.onUnselected(item, sendList.isEmpty())
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): PortraitSendFriendVH {
        val view = LayoutInflater.from(container.context)
            .inflate(
                R.layout.item_portrait_send_list,
                container,
                false
            )
        return PortraitSendFriendVH(view)
    }
}
