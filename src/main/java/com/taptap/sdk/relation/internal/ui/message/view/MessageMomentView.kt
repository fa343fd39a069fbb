/*
 * Renders a shared moment as a fixed-width card with a title, a summary, an optional cover
 * thumbnail and an optional video duration badge; tapping the card opens the shared link. The
 * constructor sets the width, cover size, title text size and padding by orientation, and
 * onMeasure forces that width on every pass. bindData fills the text and picks which of the image
 * and badge to show from the topic type. It then loads the cover through Glide and installs a
 * click listener that tracks the click and navigates, both with one session id.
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
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.imageCover
import com.taptap.sdk.relation.internal.extensions.videoCover
import com.taptap.sdk.relation.internal.extensions.videoDuration
import com.taptap.sdk.relation.internal.extensions.trackClick
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageMomentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {

    private val momentTitle: TextView by lazy {
        requireViewById(R.id.message_moment_title)
    }
    private val momentContent: TextView by lazy {
        requireViewById(R.id.message_moment_content)
    }
    private val momentVideoDuration: TextView by lazy {
        requireViewById(R.id.message_moment_video_duration)
    }
    private val momentImage: ImageView by lazy {
        requireViewById(R.id.message_moment_image)
    }
    private val momentContainer: ViewGroup by lazy {
        requireViewById(R.id.message_moment_container)
    }

    /**
     * The card width matches the game invite card, but the cover is a small thumbnail: 74 by 42 in
     * landscape and 96 by 54 in portrait.
     */
    private val landscapeWidth = 208f.toPx()
    private val portraitWidth = 256f.toPx()

    private val landscapeImageWidth = 74f.toPx()
    private val landscapeImageHeight = 42f.toPx()

    private val portraitImageWidth = 96f.toPx()
    private val portraitImageHeight = 54f.toPx()

    init {
        val isLandscapeMode = isLandscape()
        val viewWidth = if (isLandscapeMode) {
            landscapeWidth
        } else {
            portraitWidth
        }

        this.layoutParams = ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        if (isLandscapeMode) {
            // The cover size is set only here, never in bindData, so it keeps the orientation that
            // was current when the view was built.
            momentImage.layoutParams = momentImage.layoutParams.apply {
                width = landscapeImageWidth
                height = landscapeImageHeight
            }
            momentTitle.setTextSize(12f)
            // Landscape padding is 8 on every side. The portrait branch below uses 12 on every
            // side.
            momentContainer.setPadding(8f.toPx(), 8f.toPx(), 8f.toPx(), 8f.toPx())
        } else {
            momentImage.layoutParams = momentImage.layoutParams.apply {
                width = portraitImageWidth
                height = portraitImageHeight
            }
            momentTitle.setTextSize(14f)
            momentContainer.setPadding(12f.toPx(), 12f.toPx(), 12f.toPx(), 12f.toPx())
        }
    }

    override fun bindData(message: MessageItem, position: Int) {
        momentTitle.text = message.moment.topic.title

        momentContent.text = message.moment.topic.summary

        // When both title and summary are empty, the content line shows a fixed fallback label so
        // it is not blank. The title stays empty.
        if (message.moment.topic.title.isEmpty() && message.moment.topic.summary.isEmpty()) {
            momentContent.text = "动态详情"
        }

        // Type 1 shows the cover with a duration badge, using videoCover and videoDuration.
        // Type 2 shows only the cover from imageCover. Type 0 hides both. No override is set,
        // so centerCrop fills the fixed thumbnail slot instead.
        when (message.moment.topic.type) {
            1 -> {
                momentImage.visible()
                momentVideoDuration.visible()
                momentVideoDuration.text = message.moment.videoDuration

                val requestOptions = RequestOptions()
                    .placeholder(R.drawable.bg_chat_message)
                    .error(R.drawable.bg_chat_message)
                    .centerCrop()
                Glide.with(context)
                    .load(message.moment.videoCover)
                    .apply(requestOptions)
                    .into(momentImage)
            }

            2 -> {
                momentImage.visible()
                momentVideoDuration.gone()

                val requestOptions = RequestOptions()
                    .placeholder(R.drawable.bg_chat_message)
                    .error(R.drawable.bg_chat_message)
                    .centerCrop()
                Glide.with(context)
                    .load(message.moment.imageCover)
                    .apply(requestOptions)
                    .into(momentImage)
            }

            0 -> {
                momentImage.gone()
                momentVideoDuration.gone()
            }
        }
        // The whole card is the click target. One session id is generated per click and passed to
        // both trackClick and goTapTap, so the tracking event and the navigation share it. The
        // listener is set again on each bind, so it uses the current message.
        setDebounceClickListener {
            val sessionId = generateSessionId()
            message.trackClick(sessionId)
            goTapTap(message.sharing.url, message.sharing.uri, sessionId)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_message_moment
    }

    /**
     * The incoming width spec is ignored and replaced by an EXACTLY spec of the orientation width,
     * while the height spec passes through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val isLandscape = isLandscape()

        super.onMeasure(
            if (isLandscape) {
                MeasureSpec.makeMeasureSpec(landscapeWidth, MeasureSpec.EXACTLY)
            } else {
                MeasureSpec.makeMeasureSpec(portraitWidth, MeasureSpec.EXACTLY)
            },
            heightMeasureSpec
        )
    }
}
