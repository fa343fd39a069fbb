/*
 * Shows the avatars of friends picked for sending, in the order they were added. Tapping an avatar
 * removes that friend and reports it through onUnselected, with isEmpty set when none remain and
 * isSearching always false.
 */
package com.taptap.sdk.relation.internal.ui.landscape.invitelist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.model.FriendsListItem

internal class LandscapeSendFriendAdapter : RecyclerView.Adapter<LandscapeSendFriendVH>() {

    private val sendList: MutableList<FriendsListItem> = mutableListOf()
    private var unselectedListener: OnSelectedListener? = null

    override fun getItemCount(): Int {
        return sendList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(friend: FriendsListItem) {
        sendList.add(friend)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeData(friend: FriendsListItem) {
        // Removes the first equal entry, and nothing changes if the friend is absent.
        sendList.remove(friend)
        notifyDataSetChanged()
    }

    fun setSelectedListener(listener: OnSelectedListener) {
        this.unselectedListener = listener
    }

    override fun onBindViewHolder(holder: LandscapeSendFriendVH, position: Int) {
        val item = sendList[position]
        Glide.with(holder.itemView.context).load(item.user.avatar).circleCrop().into(holder.avatar)
        holder.itemView.setOnClickListener {
            // Removes first and notifies after, because RecyclerView expects the data to have
            // changed already. bindingAdapterPosition gives the row's current place even after
            // earlier removals shifted it.
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            sendList.remove(item)
            unselectedListener?.onUnselected(item, sendList.isEmpty(), false)
            notifyItemRemoved(position)
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): LandscapeSendFriendVH {
        return LandscapeSendFriendVH(LayoutInflater.from(container.context).inflate(R.layout.item_landscape_send_list, container, false))
    }
}
