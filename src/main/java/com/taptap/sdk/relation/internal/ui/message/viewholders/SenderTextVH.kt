/*
 * Binds one text message row: MessageTextView renders the text, MessageLoadingWidget receives the
 * same message, the avatar shows the current user, and a long press on the text view reports the
 * holder's position.
 */
package com.taptap.sdk.relation.internal.ui.message.viewholders

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.ui.message.view.MessageTextView
import com.taptap.sdk.relation.internal.ui.widgets.MessageLoadingWidget

class SenderTextVH(private val view: View) : BaseMessageVH(view) {
  /**
   * The declared non-null type makes construction throw if the layout lacks this id.
   */
  private val textMessageView: MessageTextView = view.requireViewById(R.id.item_sender_text_view)
  private val textMessageLoading: MessageLoadingWidget =
    view.requireViewById(R.id.item_sender_text_loading)
  private val senderAvatar = view.requireViewById<ImageView>(R.id.item_sender_avatar)

  /**
   * 绑定数据
   */
  override fun bindData(message: MessageItem, position: Int) {
    textMessageView.bindData(message = message, position = position)
    // Bound with the same message as the text view, so both reflect one message for this row.
    textMessageLoading.bindMessage(message)
    Glide.with(view.context).load(TapRelationInternal.currentUser.avatar).circleCrop()
      .into(senderAvatar)
  }

  override fun bindLongClickListener(func: (curPosition: Int?, longClickView: View) -> Unit) {
    textMessageView.setOnLongClickListener {
      func.invoke(bindingAdapterPosition, textMessageView)
      true
    }
  }

}
