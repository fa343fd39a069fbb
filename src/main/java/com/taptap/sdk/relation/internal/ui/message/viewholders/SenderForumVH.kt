/*
 * Renders a sender-side forum post message: the forum view binds from the item, the avatar always
 * shows the signed-in user, and long presses are reported only from the forum view.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageForumView

internal class SenderForumVH(private val view: View) : BaseMessageVH(view) {
    private val reviewView = view.requireViewById<MessageForumView>(R.id.item_sender_forum_view)
    private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)

    override fun bindData(message: MessageItem, position: Int) {
        reviewView.bindData(message, position)
        // The avatar comes from the current user and not from the message, so every row bound here
        // shows the same picture.
        Glide.with(view.context)
                .load(TapRelationInternal.currentUser.avatar)
                .circleCrop()
                .into(senderAvatar)
    }

    override fun bindLongClickListener(func: (position: Int?, view: View) -> Unit) {
        reviewView.setOnLongClickListener {
            func(bindingAdapterPosition, reviewView)
            return@setOnLongClickListener true
        }
    }
}
