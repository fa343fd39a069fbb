/*
 * Binds one review message row: MessageReviewView renders the message, the avatar always shows the
 * current user, and long presses on the review view are forwarded to a callback.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageReviewView

class SenderReviewVH(private val view: View) : BaseMessageVH(view) {

  private val reviewView = view.requireViewById<MessageReviewView>(R.id.item_sender_review_view)
  private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)

  override fun bindData(message: MessageItem, position: Int) {
    this.reviewView.bindData(message, position)
    Glide.with(view.context).load(TapRelationInternal.currentUser.avatar).circleCrop()
      .into(this.senderAvatar)
  }

  override fun bindLongClickListener(func: (curPosition: Int?, longClickView: View) -> Unit) {
    reviewView.setOnLongClickListener {
      // bindingAdapterPosition is read when the press happens rather than captured at bind time,
      // so a row that has moved since binding reports its current position.
      func.invoke(bindingAdapterPosition, reviewView)
      // Returning true consumes the long click.
      true
    }
  }

}
