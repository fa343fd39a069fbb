/*
 * Renders a sender-side row for a deleted message: the deleted-message view binds from the item,
 * and the avatar is always the signed-in user's picture, circle-cropped by Glide.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageDeletedView

internal class SenderDeletedVH(private val view: View) : BaseMessageVH(view) {
    private val deletedMessageView = view.requireViewById<MessageDeletedView>(R.id.item_sender_deleted_view)
    private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)

    override fun bindData(message: MessageItem, position: Int) {
        deletedMessageView.bindData(message, position)
        Glide.with(view.context)
                .load(TapRelationInternal.currentUser.avatar)
                .circleCrop()
                .into(senderAvatar)
    }

    override fun bindLongClickListener(func: (position: Int?, view: View) -> Unit) {
        deletedMessageView.setOnLongClickListener {
            // The position is read when the press happens rather than at bind time, so it follows
            // later moves in the list; returning true consumes the press so no click follows it.
            func(bindingAdapterPosition, deletedMessageView)
            return@setOnLongClickListener true
        }
    }
}
