/*
 * Shows an emoji message either as an image or as text, depending on the emoji's style. The image
 * size is fixed at construction from the orientation. bindData then routes to one of two loaders,
 * and each loader shows its own view and hides the other, so exactly one is visible.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.taptap.sdk.components.support.widgets.RoundedImageView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageEmojiView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : BaseMessageView(context, attributeSet) {

    override fun getLayoutRes(): Int = R.layout.view_message_emoji

    private val multiEmoji: RoundedImageView by lazy {
        requireViewById(R.id.message_emoji_multi)
    }

    private val singleEmoji: TextView by lazy {
        requireViewById(R.id.message_emoji_single)
    }

    init {
        // The size is 48 by 48 in landscape and 64 by 64 in portrait; the params are assigned back
        // so the new size gets laid out.
        if (isLandscape()) {
            multiEmoji.layoutParams.let {
                (it as ViewGroup.LayoutParams).width = 48f.toPx()
                (it as ViewGroup.LayoutParams).height = 48f.toPx()
                multiEmoji.layoutParams = it
            }
        } else {
            multiEmoji.layoutParams.let {
                (it as ViewGroup.LayoutParams).width = 64f.toPx()
                (it as ViewGroup.LayoutParams).height = 64f.toPx()
                multiEmoji.layoutParams = it
            }
        }
    }

    private fun loadMultiEmoji(item: MessageItem) {
        singleEmoji.gone()
        multiEmoji.visible()

        // Prefers the animated image: when gifUrl is empty, image.url is used instead.
        val imageUrl = item.emoji.image.gifUrl.ifEmpty { item.emoji.image.url }
        // The chat bubble drawable shows until Glide finishes loading.
        Glide.with(context).load(imageUrl).placeholder(R.drawable.bg_chat_message).into(multiEmoji)
    }

    private fun loadSingleEmoji(item: MessageItem) {
        singleEmoji.visible()
        multiEmoji.gone()
        singleEmoji.text = item.contents.text
    }


    override fun bindData(message: MessageItem, position: Int) {
        // Only the style value default takes the image path; any other style, including an empty
        // one, shows contents.text.
        if (message.emoji.style == "default") {
            loadMultiEmoji(message)
        } else {
            loadSingleEmoji(message)
        }
    }
}
