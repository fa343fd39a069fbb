/*
 * Binds a shared forum post from another user. The content goes to MessageForumView, and the
 * sender's avatar is loaded into a circular image.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageForumView

internal class ReceiverForumVH(private val view: View) : BaseMessageVH(view) {

    private val receiverAvatar: ImageView = view.requireViewById(R.id.item_receiver_avatar)
    private val forumView: MessageForumView =
        view.requireViewById(R.id.item_receiver_forum_view)

    override fun bindData(message: MessageItem, position: Int) {
        forumView.bindData(message, position)
        Glide.with(view.context)
            .load(message.sender.avatar)
            .circleCrop()
            .into(receiverAvatar)
    }

    /**
     * Only long presses on the forum card count. The position is read when the press happens, not
     * captured at bind time, so it stays right after inserts or removals, and returning true
     * consumes the gesture.
     */
    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        forumView.setOnLongClickListener {
            func(bindingAdapterPosition, forumView)
            true
        }
    }
}
