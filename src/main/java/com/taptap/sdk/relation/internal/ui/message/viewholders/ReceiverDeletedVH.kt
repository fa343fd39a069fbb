/*
 * Binds a row for a deleted message from another user. The message goes to MessageDeletedView, and
 * the sender's avatar is loaded as a circle.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageDeletedView

internal class ReceiverDeletedVH(private val view: View) : BaseMessageVH(view) {

    /**
     * These views are looked up eagerly and assigned to non-null types, so a layout without these
     * ids fails when the holder is created rather than when it is bound.
     */
    private val receiverAvatar: ImageView = view.requireViewById(R.id.item_receiver_avatar)
    private val deletedMessageView: MessageDeletedView =
        view.requireViewById(R.id.item_receiver_deleted_view)

    override fun bindData(message: MessageItem, position: Int) {
        deletedMessageView.bindData(message, position)
        Glide.with(view.context)
            .load(message.sender.avatar)
            .circleCrop()
            .into(receiverAvatar)
    }
}
