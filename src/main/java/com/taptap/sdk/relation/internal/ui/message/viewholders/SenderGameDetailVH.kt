/*
 * Renders a sender-side game detail card: the card binds from the item, the avatar is the
 * signed-in user's circle-cropped picture, and long presses on the card are passed on with the
 * card as the anchor view.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageGameDetailView

internal class SenderGameDetailVH(private val view: View) : BaseMessageVH(view) {
    private val gameDetailView = view.requireViewById<MessageGameDetailView>(R.id.item_sender_game_detail_view)
    private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)

    override fun bindData(message: MessageItem, position: Int) {
        gameDetailView.bindData(message, position)
        // Glide.with scopes the request to the view's context, and into() on the same ImageView
        // replaces any earlier load when the holder is rebound.
        Glide.with(view.context)
                .load(TapRelationInternal.currentUser.avatar)
                .circleCrop()
                .into(senderAvatar)
    }

    override fun bindLongClickListener(func: (position: Int?, view: View) -> Unit) {
        gameDetailView.setOnLongClickListener {
            func(bindingAdapterPosition, gameDetailView)
            return@setOnLongClickListener true
        }
    }
}
