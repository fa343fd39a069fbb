/*
 * Binds one moment message row: the MessageMomentView draws the message, the avatar shows the
 * current user, and a long press on the moment view passes the holder's position to a
 * caller-supplied callback.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageMomentView

class SenderMomentVH(private val view: View) : BaseMessageVH(view) {

  private val momentView = view.requireViewById<MessageMomentView>(R.id.item_sender_moment_view)
  private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)
  override fun bindData(message: MessageItem, position: Int) {
    momentView.bindData(message = message, position = position)
    // The avatar comes from the current user, not from the message, so every row bound here shows
    // the same circle-cropped image.
    Glide.with(view.context).load(TapRelationInternal.currentUser.avatar).circleCrop()
      .into(senderAvatar)
  }

  override fun bindLongClickListener(func: (curPosition: Int?, longClickView: View) -> Unit) {
    momentView.setOnLongClickListener {
      func.invoke(bindingAdapterPosition, momentView)
      true
    }
  }

}
