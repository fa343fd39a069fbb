/*
 * Renders a deleted-message bubble that shows the message's text, styled by who sent it. Text
 * size, padding and maximum width follow the orientation at construction. bindData then picks the
 * bubble background and the text colour for the sender or receiver side.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.MAX_MESSAGE_WIDTH_LANDSCAPE
import com.taptap.sdk.relation.internal.extensions.MAX_MESSAGE_WIDTH_PORTRAIT
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageDeletedView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : BaseMessageView(context, attributeSet) {

    override fun getLayoutRes(): Int = R.layout.view_message_deleted

    private val deleteContainer: ViewGroup by lazy {
        requireViewById(R.id.message_deleted_container)
    }

    /**
     * First read in init, so this lazy lookup resolves during construction; deleteContainer above
     * resolves on the first bindData.
     */
    private val deleteContent: TextView by lazy {
        requireViewById(R.id.message_deleted_content)
    }

    init {
        if (isLandscape()) {
            deleteContent.maxWidth = MAX_MESSAGE_WIDTH_LANDSCAPE
            deleteContent.textSize = 12f
            deleteContent.setPadding(8f.toPx(), 8f.toPx(), 8f.toPx(), 8f.toPx())
        } else {
            deleteContent.maxWidth = MAX_MESSAGE_WIDTH_PORTRAIT
            deleteContent.textSize = 14f
            deleteContent.setPadding(12f.toPx(), 12f.toPx(), 12f.toPx(), 12f.toPx())
        }
    }

    override fun bindData(message: MessageItem, position: Int) {
        // Each branch sets background, text colour and alpha, so rebinding a view for the other
        // side keeps none of the earlier style. A sent message gets the blue bubble with white
        // text at full opacity; a received one gets the plain bubble with gray text at 0.6.
        if (message.isSender()) {
            deleteContainer.setBackgroundResource(R.drawable.bg_chat_message_blue)
            deleteContent.setTextColor(
                resources.getColor(
                    com.taptap.sdk.common.R.color.tap_sdk_extension_background_keep_white
                )
            )
            deleteContent.alpha = 1f
        } else {
            deleteContainer.setBackgroundResource(R.drawable.bg_chat_message)
            deleteContent.alpha = 0.6f
            deleteContent.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_04))
        }
        deleteContent.text = message.contents.text
    }
}
