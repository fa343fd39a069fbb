/*
 * Renders a sharing message card with a title, a description and an image, and opens the shared
 * link when tapped. Construction fixes the width, icon size, title size and padding by orientation
 * once. bindData fills the text, loads the image from the MessageItem's sharing data and sets a
 * debounced click. onMeasure pins the width to the orientation's value. Each click tracks the
 * message with a fresh session id and passes that id on with the sharing url and uri.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.extensions.trackClick
import com.taptap.sdk.relation.internal.model.MessageItem

class MessageSharingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {

    private val sharingTitle: TextView by lazy { requireViewById(R.id.message_sharing_title) }
    private val sharingContent: TextView by lazy { requireViewById(R.id.message_sharing_content) }
    private val sharingIcon: ImageView by lazy { requireViewById(R.id.message_sharing_icon) }
    private val sharingContainer: ViewGroup by lazy { requireViewById(R.id.message_sharing_container) }

    /**
     * Same card widths as the review card, so both kinds of message line up at the same width.
     */
    private val landscapeWidth = 208f.toPx()
    private val portraitWidth = 256f.toPx()

    /**
     * Square icon edge; it is smaller in landscape, as are the title text and the padding.
     */
    private val landscapeIconSize = 42f.toPx()
    private val portraitIconSize = 54f.toPx()

    init {
        val landscape = isLandscape()
        val i = if (landscape) landscapeWidth else portraitWidth

        // Height wraps the content, and the width is enforced again in onMeasure.
        layoutParams = ViewGroup.LayoutParams(i, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (landscape) {
            // The icon's existing params are edited and then reassigned so the new size takes
            // effect.
            val params = sharingIcon.layoutParams
            params.width = landscapeIconSize
            params.height = landscapeIconSize
            sharingIcon.layoutParams = params
            sharingTitle.textSize = 12f
            sharingContainer.setPadding(8f.toPx(), 8f.toPx(), 8f.toPx(), 8f.toPx())
        } else {
            val params = sharingIcon.layoutParams
            params.width = portraitIconSize
            params.height = portraitIconSize
            sharingIcon.layoutParams = params
            sharingTitle.textSize = 14f
            sharingContainer.setPadding(12f.toPx(), 12f.toPx(), 12f.toPx(), 12f.toPx())
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_message_sharing
    }

    override fun bindData(message: MessageItem, position: Int) {
        sharingTitle.text = message.sharing.title
        sharingContent.text = message.sharing.description
        // There is no crop here, so the image keeps its own shape; the same drawable covers both
        // loading and failure.
        val options = RequestOptions().
        placeholder(R.drawable.bg_chat_message).
        error(R.drawable.bg_chat_message)

        Glide.with(context).
        load(message.sharing.image.url).
        apply(options).
        into(sharingIcon)

        // A new session id is made per click and shared by the tracking call and the navigation.
        setDebounceClickListener {
            val sessionId = generateSessionId()
            message.trackClick(sessionId)
            goTapTap(message.sharing.url, message.sharing.uri, sessionId)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's width is overridden with an EXACTLY spec, and only the height spec passes
        // through.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                if (isLandscape()) landscapeWidth else portraitWidth,
                MeasureSpec.EXACTLY
            ), heightMeasureSpec
        )
    }
}
