/*
 * Shows a chat message made of a single image, sizing the image view from the image's own
 * parameters and loading it with Glide at that same size.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.getImageParams
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : BaseMessageView(context, attributeSet) {
    private val messageImage: ImageView by lazy {
        requireViewById(R.id.message_image_only_image)
    }

    override fun bindData(message: MessageItem, position: Int) {
        val image = message.sharing.image
        val imageParams = image.getImageParams()
        // getImageParams returns a triple. Its second and third values serve as width and height,
        // and each is raised to at least 50. For example, 30 by 200 becomes 50 by 200.
        val scaleWidth = imageParams.second.toInt().takeIf { it >= 50 } ?: 50
        val scaleHeight = imageParams.third.toInt().takeIf { it >= 50 } ?: 50

        // The view and Glide's override use the same clamped numbers, so the decoded bitmap
        // matches the slot it is shown in.
        messageImage.layoutParams = messageImage.layoutParams.also {
            it.width = scaleWidth
            it.height = scaleHeight
        }


        val requestOptions = RequestOptions()
            .placeholder(R.drawable.bg_chat_message)
            .error(R.drawable.bg_chat_message)
            .override(scaleWidth, scaleHeight)
        Glide.with(context)
            .load(image.url)
            .apply(requestOptions)
            .into(messageImage)
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_message_image
    }
}
