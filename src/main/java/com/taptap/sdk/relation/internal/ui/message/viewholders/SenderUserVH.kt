/*
 * Binds one user message row: MessageUserView renders the message, the avatar shows the current
 * user, and a long press on the user view passes the holder's position to a callback.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageUserView

class SenderUserVH(private val view: View) : BaseMessageVH(view) {

  private val userView = view.requireViewById<MessageUserView>(R.id.item_sender_user_view)
  private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)
  override fun bindData(message: MessageItem, position: Int) {
    userView.bindData(message = message, position = position)
    Glide.with(view.context).load(TapRelationInternal.currentUser.avatar).circleCrop()
      .into(senderAvatar)
  }

  override fun bindLongClickListener(func: (curPosition: Int?, longClickView: View) -> Unit) {
    userView.setOnLongClickListener {
      // The callback gets the user view itself as the long-pressed view, and true is returned so
      // the long click counts as handled.
      func.invoke(bindingAdapterPosition, userView)
      true
    }
  }

}
