/*
 * Renders a message card that shows one user's avatar, name and alias, and opens the shared link
 * when tapped. The orientation is read once at construction, and init sets the card width, avatar
 * size, text sizes and padding from it. onMeasure re-reads the orientation on every pass, so if
 * the device rotates without the view being recreated, the width changes but the inner sizes keep
 * their first values. bindData fills the views from a MessageItem and replaces the click listener
 * each time it is called.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.trackClick
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageUserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseMessageView(context, attrs) {
    /**
     * Each view is looked up on first use, and the init block already touches them, so the layout
     * from getLayoutRes must be in the view tree by the time this class's init runs.
     */
    private val userAvatar: ImageView by lazy { requireViewById(R.id.message_user_avatar) }
    private val userName: TextView by lazy { requireViewById(R.id.message_user_name) }
    private val userDesc: TextView by lazy { requireViewById(R.id.message_user_desc) }
    private val userContainer: ViewGroup by lazy { requireViewById(R.id.message_user_container) }

    /**
     * These are declared above init because Kotlin runs property initializers and init blocks in
     * source order; if they were moved below, init would read zero.
     */
    private val landscapeWidth: Int = 208f.toPx()
    private val portraitWidth: Int = 256f.toPx()
    private val landscapeAvatarSize: Int = 32f.toPx()
    private val portraitAvatarSize: Int = 48f.toPx()

    init {
        val isLandscape = isLandscape()
        // onMeasure forces the same width again, so these params mostly set what a parent sees
        // before the first measure.
        layoutParams = ViewGroup.LayoutParams(
            if (isLandscape) {
                landscapeWidth
            } else {
                portraitWidth
            },
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        if (isLandscape) {
            (userAvatar.layoutParams as ViewGroup.LayoutParams).apply {
                width = landscapeAvatarSize
                height = landscapeAvatarSize
                userAvatar.layoutParams = this
            }
            // The plain textSize setter takes scaled pixels, so the text follows the user's font
            // setting, unlike the paddings converted with toPx.
            userName.textSize = 12f
            userDesc.textSize = 10f
            userContainer.setPadding(
                8f.toPx(),
                8f.toPx(),
                8f.toPx(),
                8f.toPx()
            )
        } else {
            (userAvatar.layoutParams as ViewGroup.LayoutParams).apply {
                width = portraitAvatarSize
                height = portraitAvatarSize
                userAvatar.layoutParams = this
            }
            userName.textSize = 14f
            userDesc.textSize = 12f
            userContainer.setPadding(
                12f.toPx(),
                12f.toPx(),
                12f.toPx(),
                12f.toPx()
            )
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_message_user
    }

    override fun bindData(message: MessageItem, position: Int) {
        Glide.with(context).load(message.user.avatar).apply(
            RequestOptions()
                .placeholder(R.drawable.bg_chat_message)
                .error(R.drawable.bg_chat_message)
                .circleCrop()
        ).into(userAvatar)
        userName.text = message.user.name
        userDesc.text = message.user.alias
        // Each tap creates a new session id and passes that same id to trackClick and goTapTap, so
        // the tracked click and the opened link can be matched.
        setDebounceClickListener {
            val sessionId = generateSessionId()
            message.trackClick(sessionId)
            goTapTap(message.sharing.url, message.sharing.uri, sessionId)
        }
    }

    // Width is fixed per orientation, height follows the parent's spec
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                if (isLandscape()) landscapeWidth else portraitWidth,
                MeasureSpec.EXACTLY
            ), heightMeasureSpec
        )
    }
}
