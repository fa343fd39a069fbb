/*
 * Renders a forum-group message as a fixed-width card. The constructor picks the width, title text
 * size and padding from the orientation at creation time. bindData fills the title, the follow and
 * post counts and the icon from a MessageItem, and installs a click handler. onMeasure re-applies
 * the width for the current orientation on every measure pass. Child views are looked up lazily,
 * so each lookup happens on first use.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.annotation.SuppressLint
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
import com.taptap.sdk.relation.internal.extensions.getCountCN
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.extensions.trackClick
import com.taptap.sdk.relation.internal.model.MessageItem

class MessageForumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseMessageView(context, attrs) {
    /**
     * Each lazy lookup runs findViewById on first access. forumTitle and forumContainer are first
     * touched in init below, so their ids must already be present in the view tree by then.
     */
    private val forumTitle: TextView by lazy { requireViewById(R.id.message_forum_name) }
    private val forumIcon: ImageView by lazy { requireViewById(R.id.message_forum_icon) }
    private val forumInfo: TextView by lazy { requireViewById(R.id.message_forum_info) }
    private val forumContainer: ViewGroup by lazy { requireViewById(R.id.message_forum_container) }

    /**
     * These are declared above init so both widths exist before init reads them, because Kotlin
     * runs property initializers and init blocks in source order.
     */
    private val landscapeWidth = 208f.toPx()
    private val portraitWidth = 256f.toPx()

    override fun getLayoutRes(): Int {
        return R.layout.view_message_forum
    }

    init {
        val initWidth = if (isLandscape()) landscapeWidth else portraitWidth
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content while the
        // width stays fixed.
        layoutParams = ViewGroup.LayoutParams(initWidth, -2)
        // Text size and padding are set only here, so they keep the construction-time orientation
        // even after onMeasure switches the width on rotation.
        if (isLandscape()) {
            forumTitle.textSize = 12f
            forumContainer.setPadding(8f.toPx(), 8f.toPx(), 8f.toPx(), 8f.toPx())
        } else {
            forumTitle.textSize = 14f
            forumContainer.setPadding(12f.toPx(), 12f.toPx(), 12f.toPx(), 12f.toPx())
        }
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(message: MessageItem, position: Int) {
        forumTitle.text = message.group.title
        // Chooses the info line. With favoriteCount 1200 and topicCount 30, both getCountCN
        // results are shown, joined by a dot. When only one count is positive, only that one is
        // shown. When both are zero or negative, the line is hidden.
        if (message.group.stat.favoriteCount > 0 && message.group.stat.topicCount > 0) {
            // Each branch that sets text also makes the line visible, because an earlier bind of
            // the same view may have hidden it.
            forumInfo.visible()
            forumInfo.text =
                "${getCountCN(message.group.stat.favoriteCount)}关注 · ${
                    getCountCN(message.group.stat.topicCount)
                }帖子"
        } else if (message.group.stat.favoriteCount > 0) {
            forumInfo.visible()
            forumInfo.text = "${getCountCN(message.group.stat.favoriteCount)}关注"
        } else if (message.group.stat.topicCount > 0) {
            forumInfo.visible()
            forumInfo.text = "${getCountCN(message.group.stat.topicCount)}帖子"
        } else {
            forumInfo.gone()
        }
        // The same drawable shows while the icon loads and stays if the load fails.
        val options =
            RequestOptions().placeholder(R.drawable.bg_chat_message).error(R.drawable.bg_chat_message)
        Glide.with(context).load(message.group.icon.url).apply(options).into(forumIcon)
        // The handler is replaced on every bind, so it captures the current message rather than
        // one from an earlier bind.
        setDebounceClickListener {
            // A fresh id is made per click and passed to both trackClick and goTapTap, so the
            // tracking event and the navigation share it.
            val sessionId = generateSessionId()
            message.trackClick(sessionId)
            goTapTap(message.sharing.url, message.sharing.uri, sessionId)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Orientation is checked again on each measure. The width spec is forced to EXACTLY,
        // discarding the width the parent offered, while the height spec passes through unchanged.
        val measureWidth = if (isLandscape()) landscapeWidth else portraitWidth
        val newMeasuredWidthSpec =
            MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY)
        super.onMeasure(newMeasuredWidthSpec, heightMeasureSpec)
    }
}
