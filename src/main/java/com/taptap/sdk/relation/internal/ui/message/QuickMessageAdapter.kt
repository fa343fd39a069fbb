/*
 * Binds a list of QuickMessage entries into rows inflated from item_quick_message, and styles each
 * row for the current screen orientation on every bind. Tapping a row first records a click event
 * through RelationTracker, tagged with the id of TapRelationInternal.currentChattingFriend. It
 * then passes the message and its position to the listener set with setOnItemClickListener.
 * trackItemExposure sends the same fields as a view event, so the click and exposure records for
 * one item share index, text and quick-message id. The data list and the exposure hook come from
 * BaseAdapter.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.model.QuickMessage

internal class QuickMessageAdapter(fragment: Fragment? = null) :
    BaseAdapter<QuickMessage, QuickMessageVH>(fragment) {

    override fun getItemCount(): Int = dataSet.size

    /**
     * Optional; when none has been set, a tap is still tracked but nothing else happens.
     */
    private var itemClickListener: OnQuickMessageItemClickListener? = null

    fun setOnItemClickListener(listener: OnQuickMessageItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): QuickMessageVH {
        return QuickMessageVH(
            LayoutInflater.from(container.context).inflate(
                R.layout.item_quick_message,
                container,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: QuickMessageVH, position: Int) {
        val data = dataSet[position]
        holder.container.setBackgroundResource(
            if (isLandscape()) {
                R.drawable.bg_quick_message_landscape
            } else {
                R.drawable.bg_quick_message_portrait
            }
        )
        holder.messageText.text = data.text
        // Orientation is read on each bind, so rows bound after a rotation get the other size: 24
        // tall with 10sp text in landscape, or 32 tall with 12sp text in portrait.
        if (isLandscape()) {
            holder.container.setBackgroundResource(R.drawable.bg_quick_message_landscape)
            // The container's existing params are changed in place and then assigned back, because
            // assigning them is what makes the view lay itself out again.
            val layoutParams = holder.container.layoutParams.also {
                it.height = 24f.toPx()
            }
            holder.container.layoutParams = layoutParams
            holder.messageText.textSize = 10f
            holder.messageText.gravity = Gravity.CENTER_VERTICAL
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_quick_message_portrait)
            val layoutParams = holder.container.layoutParams.also {
                it.height = 32f.toPx()
            }
            holder.container.layoutParams = layoutParams
            holder.messageText.textSize = 12f
            holder.messageText.gravity = Gravity.CENTER_VERTICAL
        }

        // The lambda captures data and the position passed to this bind, so the reported
        // fast_msg_index is that bind-time position.
        holder.itemView.setDebounceClickListener {
            RelationTracker.click(
                page = "message_detail",
                objectType = "fast_msg",
                ctxMap = mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                extraMap = mutableMapOf(
                    "msg_text" to data.text,
                    "fast_msg_index" to position.toString(),
                    "quick_msg_type" to data.extraLog.quickMessageType,
                    "quick_msg_id" to data.extraLog.quickMessageId
                )
            )
            // Runs after the tracker call, so the event is recorded whether or not a listener
            // exists.
            itemClickListener?.onQuickMessageClick(data, position)
        }
    }

    override fun trackItemExposure(position: Int, item: QuickMessage) {
        RelationTracker.view(
            page = "message_detail",
            objectType = "fast_msg",
            ctxMap = mutableMapOf(
                "message_obj_type" to "userMsg",
                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
            ),
            extraMap = mutableMapOf(
                "msg_text" to item.text,
                "fast_msg_index" to position.toString(),
                "quick_msg_type" to item.extraLog.quickMessageType,
                "quick_msg_id" to item.extraLog.quickMessageId
            )
        )
    }
}
