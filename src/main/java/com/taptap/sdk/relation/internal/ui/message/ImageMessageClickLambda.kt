/*
 * Acts as a (position, view) callback bound to one message and its adapter, so a row can report
 * clicks without knowing about tracking or listeners.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.relation.internal.extensions.trackClick
import com.taptap.sdk.relation.internal.model.MessageItem

/**
 * Handles a click on an image message: tracks the click, then forwards it to the adapter's listener.
 */
internal class ImageMessageClickLambda(
    private val message: MessageItem,
    private val adapter: MessageListAdapter
) : Function2<Int?, View, Unit> {
    override fun invoke(position: Int?, itemView: View) {
        // Runs before the listener lookup, so the click is tracked even when no listener is set.
        message.trackClick(generateSessionId())
        adapter.onItemClickListener?.onImageMessageClick(itemView, message, position ?: RecyclerView.NO_POSITION)
    }
}
