/*
 * Renders a review message card with the reviewer's avatar and name, the game title, the review
 * text and a row of star views, where trailing stars turn gray according to the score.
 * Construction picks the width, text sizes, star sizes and padding once, by orientation. bindData
 * then fills the views from the MessageItem's review and sets a debounced click. onMeasure keeps
 * the width pinned to the same landscape or portrait value. A click records the message with a
 * fresh session id and opens the message's sharing link with that id.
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

class MessageReviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {

    private val reviewUserAvatar: ImageView by lazy { requireViewById(R.id.message_review_user_avatar) }
    private val reviewUserName: TextView by lazy { requireViewById(R.id.message_review_user_name) }
    private val reviewGameName: TextView by lazy { requireViewById(R.id.message_review_game_name) }
    private val reviewContent: TextView by lazy { requireViewById(R.id.message_review_content) }
    private val reviewActionText: TextView by lazy { requireViewById(R.id.message_review_action_text) }
    private val reviewScoreContainer: ViewGroup by lazy { requireViewById(R.id.message_review_score_container) }
    private val reviewContainer: ViewGroup by lazy { requireViewById(R.id.message_review_container) }

    /**
     * Fixed card widths in pixels from toPx; both init and onMeasure choose between them by
     * orientation.
     */
    private val landscapeWidth = 208f.toPx()
    private val portraitWidth = 256f.toPx()

    /**
     * Edge length given to every child of the score container, so each star is square.
     */
    private val landscapeStarSize = 10f.toPx()
    private val portraitStarSize = 12f.toPx()

    init {
        val landscape = isLandscape()
        val i = if (landscape) landscapeWidth else portraitWidth

        // Width is set exactly and height wraps the content; onMeasure enforces the same width
        // again later.
        layoutParams = ViewGroup.LayoutParams(i, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (landscape) {
            reviewActionText.textSize = 10f
            reviewGameName.textSize = 10f
            // Each star's own params object is changed and then reassigned, because reassigning is
            // what makes the view lay out again at the new size.
            for (i in 0 until reviewScoreContainer.childCount) {
                val view = reviewScoreContainer.getChildAt(i)
                val params = view.layoutParams

                params.height = landscapeStarSize
                params.width = landscapeStarSize
                view.layoutParams = params
            }
            reviewContainer.setPadding(8f.toPx(), 8f.toPx(), 8f.toPx(), 8f.toPx())
        } else {
            for (i in 0 until reviewScoreContainer.childCount) {
                val view = reviewScoreContainer.getChildAt(i)
                val params = view.layoutParams

                params.height = portraitStarSize
                params.width = portraitStarSize
                view.layoutParams = params
            }
            reviewActionText.textSize = 12f
            reviewGameName.textSize = 12f
            reviewContainer.setPadding(12f.toPx(), 12f.toPx(), 12f.toPx(), 12f.toPx())
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_message_review
    }

    override fun bindData(message: MessageItem, position: Int) {
        // The same drawable shows while loading and on failure; circleCrop makes the avatar round.
        val options = RequestOptions().
        placeholder(R.drawable.bg_chat_message).
        error(R.drawable.bg_chat_message).
        circleCrop()

        Glide.with(context).
        load(message.review.author.avatar).
        apply(options).
        into(reviewUserAvatar)
        reviewUserName.text = message.review.author.name

        reviewGameName.text = message.review.app.title

        reviewContent.text = message.review.contents.text
        val totalScore = message.review.score
        // Stars below score are lit and the rest gray; each is set on every bind, so a recycled
        // card shows this review's score. For example, a score of 3 with five stars grays indices
        // 3 and 4.
        for (i in 0 until reviewScoreContainer.childCount) {
            reviewScoreContainer.getChildAt(i).setBackgroundResource(
                if (i < totalScore) R.drawable.messenger_star_icon else R.drawable.messenger_star_icon_gray
            )
        }

        // One session id per click is shared by the tracking call and the navigation, so the two
        // can be matched.
        setDebounceClickListener {
            val sessionId = generateSessionId()
            message.trackClick(sessionId)
            goTapTap(message.sharing.url, message.sharing.uri, sessionId)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's width spec is ignored and the orientation width is forced as EXACTLY;
        // orientation is checked again on every measure, while the height spec passes through
        // unchanged.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                if (isLandscape()) landscapeWidth else portraitWidth,
                MeasureSpec.EXACTLY
            ), heightMeasureSpec
        )
    }
}
