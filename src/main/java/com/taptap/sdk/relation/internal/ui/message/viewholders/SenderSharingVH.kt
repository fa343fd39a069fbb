/*
 * Binds one sharing message row: MessageSharingView renders the message, the avatar shows the
 * current user's picture, and a long press on the sharing view calls back with the holder's
 * position.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageSharingView

class SenderSharingVH(private val view: View) : BaseMessageVH(view) {
  /**
   * Looked up once at construction and reused on every bind; the inflated layout must contain this
   * id.
   */
  private val webActivityView =
    view.requireViewById<MessageSharingView>(R.id.item_sender_web_activity_view)
  private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)
  override fun bindData(message: MessageItem, position: Int) {
    webActivityView.bindData(message = message, position = position)
    Glide.with(view.context).load(TapRelationInternal.currentUser.avatar).circleCrop()
      .into(senderAvatar)
  }

  override fun bindLongClickListener(func: (curPosition: Int?, longClickView: View) -> Unit) {
    webActivityView.setOnLongClickListener {
      func.invoke(bindingAdapterPosition, webActivityView)
      // Returning true marks the long click as handled.
      true
    }
  }

}
