/*
 * Binds a shared game detail card from another user. MessageGameDetailView renders the content,
 * and Glide fills the avatar with the sender's picture, circle-cropped.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageGameDetailView

internal class ReceiverGameDetailVH(private val view: View) : BaseMessageVH(view) {

    private val receiverAvatar: ImageView = view.requireViewById(R.id.item_receiver_avatar)
    private val gameDetailView: MessageGameDetailView =
        view.requireViewById(R.id.item_receiver_game_detail_view)

    /**
     * The content is bound before the avatar request starts. Glide cancels any earlier load into
     * the same ImageView, so a recycled holder does not end up showing the previous sender's
     * picture.
     */
    override fun bindData(message: MessageItem, position: Int) {
        gameDetailView.bindData(message, position)
        Glide.with(view.context)
            .load(message.sender.avatar)
            .circleCrop()
            .into(receiverAvatar)
    }

    override fun bindLongClickListener(func: (Int?, View) -> Unit) {
        gameDetailView.setOnLongClickListener {
            func(bindingAdapterPosition, gameDetailView)
            true
        }
    }
}
