/*
 * Renders a game-detail message as a fixed-width card showing a banner, an icon, the name, the
 * rating score and the tags. The constructor sets the width, info padding, description text size
 * and icon size from the orientation at creation time. bindData fills the views from message.app,
 * loads both images with shared fallback drawables and installs a click handler. onMeasure keeps
 * the card width in step with the current orientation on every pass.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.taptap.sdk.components.support.widgets.RoundedImageView
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.extensions.trackClick
import com.taptap.sdk.relation.internal.model.MessageItem

class MessageGameDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseMessageView(context, attrs) {
    private val gameName: TextView by lazy { requireViewById(R.id.message_game_detail_game_name) }
    private val gameImage: RoundedImageView by lazy { requireViewById(R.id.message_game_detail_image) }
    private val gameIcon: RoundedImageView by lazy { requireViewById(R.id.message_game_detail_game_icon) }
    private val gameScore: TextView by lazy { requireViewById(R.id.message_game_detail_score) }
    private val gameDescription: TextView by lazy { requireViewById(R.id.message_game_detail_description) }
    private val gameInfoContainer: ViewGroup by lazy { requireViewById(R.id.message_game_detail_info_container) }

    /**
     * These are initialized before init, which reads them. The values equal those in
     * MessageForumView, so both card types render at the same width.
     */
    private val landscapeWidth = 208f.toPx()
    private val portraitWidth = 256f.toPx()

    override fun getLayoutRes(): Int {
        return R.layout.view_message_game_detail
    }

    init {
        val initWidth = if (isLandscape()) landscapeWidth else portraitWidth
        // The height wraps the content (-2 is WRAP_CONTENT), and only the width is fixed.
        layoutParams = ViewGroup.LayoutParams(initWidth, -2)
        if (isLandscape()) {
            gameInfoContainer.setPadding(8f.toPx(), 8f.toPx(), 8f.toPx(), 8f.toPx())
            gameDescription.textSize = 10f
            // The icon's existing layout params are edited in place, so they must already be set
            // when the view tree is built. These sizes are not revisited after a rotation.
            gameIcon.layoutParams.width = 40f.toPx()
            gameIcon.layoutParams.height = 40f.toPx()
        } else {
            gameDescription.textSize = 12f
            gameInfoContainer.setPadding(12f.toPx(), 8f.toPx(), 12f.toPx(), 12f.toPx())
            gameIcon.layoutParams.width = 44f.toPx()
            gameIcon.layoutParams.height = 44f.toPx()
        }
    }

    override fun bindData(message: MessageItem, position: Int) {
        gameName.text = message.app.title
        gameScore.text = message.app.stat.rating.score
        // Tag values are joined with a dot separator, so tags A and B give "A · B". An empty tag
        // list leaves the description empty.
        gameDescription.text = message.app.tags.joinToString(" · ") { it.value }
        gameImage.setCornerType(2)
        // One options object serves both loads, so the banner and the icon share the same
        // placeholder and error drawable.
        val options =
            RequestOptions().placeholder(R.drawable.bg_chat_message).error(R.drawable.bg_chat_message)
        Glide.with(context).load(message.app.banner.url).apply(options).into(gameImage)
        Glide.with(context).load(message.app.icon.url).apply(options).into(gameIcon)
        // The handler is replaced on every bind, so a reused view acts on its latest message. One
        // session id per click links the tracking call to the navigation.
        setDebounceClickListener {
            val sessionId = generateSessionId()
            message.trackClick(sessionId)
            goTapTap(message.sharing.url, message.sharing.uri, sessionId)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Forces an exact width for the current orientation on each pass, overriding the parent's
        // width spec. The height spec passes through unchanged.
        val measureWidth = if (isLandscape()) landscapeWidth else portraitWidth
        val newMeasuredWidthSpec =
            MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY)
        super.onMeasure(newMeasuredWidthSpec, heightMeasureSpec)
    }
}
