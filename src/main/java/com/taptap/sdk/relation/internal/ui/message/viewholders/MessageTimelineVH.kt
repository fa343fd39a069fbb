/*
 * Holds a timeline row and forwards binding straight to the MessageTimelineView, which is found
 * once when the holder is created. The message and position are passed through unchanged.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageTimelineView

internal class MessageTimelineVH(view: View): BaseMessageVH(view) {

    private val timelineView: MessageTimelineView = view.requireViewById(R.id.item_timeline_view)

    override fun bindData(message: MessageItem, position: Int) {
        timelineView.bindData(message, position)
    }
}
