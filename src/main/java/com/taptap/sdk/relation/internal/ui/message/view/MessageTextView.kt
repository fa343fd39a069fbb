/*
 * Renders a plain text chat bubble whose look depends on the orientation and on who sent the
 * message. The constructor sets the maximum width, text size and padding once from the
 * orientation. bindData then picks the background and text colour by sender before handing the
 * text to parseEmoji.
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
import com.taptap.sdk.relation.internal.extensions.parseEmoji
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {

    private val textContainer: ViewGroup by lazy { requireViewById(R.id.message_text_only_container) }
    private val textContent: TextView by lazy { requireViewById(R.id.message_text_only_content) }

    /**
     * Landscape caps the text at MAX_MESSAGE_WIDTH_LANDSCAPE with text size 12 and padding 8 on
     * every side. Portrait uses the portrait cap with text size 14 and padding 12. None of these
     * change after construction.
     */
    init {
        val isLandscape = isLandscape()
        if (isLandscape) {
            textContent.maxWidth = MAX_MESSAGE_WIDTH_LANDSCAPE
            textContent.textSize = 12f
            textContent.setPadding(
                8f.toPx(),
                8f.toPx(),
                8f.toPx(), 8f.toPx()
            )
        } else {
            textContent.maxWidth = MAX_MESSAGE_WIDTH_PORTRAIT
            textContent.textSize = 14f
            textContent.setPadding(
                12f.toPx(),
                12f.toPx(),
                12f.toPx(),
                12f.toPx()
            )
        }
    }

    override fun getLayoutRes(): Int =
        R.layout.view_message_text

    /**
     * Both branches set the background and the colour, so a view reused for a message from the
     * other side never keeps the previous bubble's styling.
     */
    override fun bindData(message: MessageItem, position: Int) {
        if (message.isSender()) {
            textContainer.setBackgroundResource(R.drawable.bg_chat_message_blue)
            textContent.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_extension_background_keep_white))
        } else {
            textContainer.setBackgroundResource(R.drawable.bg_chat_message)
            textContent.setTextColor(resources.getColor(com.taptap.sdk.common.R.color.tap_sdk_common_gray_08))
        }
        // The text goes through parseEmoji on textContent instead of being assigned directly.
        parseEmoji(textContent, message.contents.text)
    }
}
