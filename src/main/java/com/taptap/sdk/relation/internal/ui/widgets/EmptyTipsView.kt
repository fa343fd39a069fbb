/*
 * Empty-state panel for the friend and request lists. init inflates view_empty_tips and sizes the
 * icon and text for landscape or portrait, and the lazy view lookups depend on that inflation
 * happening first. setTipsType picks the wording and whether the title and the go-to-TapTap button
 * show. show and hide toggle visibility behind an isShowing flag. Only type 1 reports
 * "add_friends" view events, on show and on every onResume while visible, so setTipsType should
 * run before show.
 */
package com.taptap.sdk.relation.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.goTapTap

internal class EmptyTipsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    /**
     * Starts false whatever the inflated visibility is, so hide() does nothing until show() has
     * run once.
     */
    private var isShowing = false

    private val tipsIcon: ImageView by lazy {
        requireViewById(R.id.empty_tips_icon)
    }

    private val tipsTitle: TextView by lazy {
        requireViewById(R.id.empty_tips_title)
    }

    private val tipsContent: TextView by lazy {
        requireViewById(R.id.empty_tips_content)
    }

    private val goTapButton: TextView by lazy {
        requireViewById(R.id.empty_tips_go_tap_button)
    }

    // 1: no friends yet, 2: no matching user, 3: no friend requests yet
    private var currentTipsType: Int = 1

    /**
     * Values other than 1–3 only record the type and leave the text and visibility as they were.
     * Types 2 and 3 hide the title and button, and type 1 makes them visible again.
     */
    fun setTipsType(type: Int) {
        currentTipsType = type
        when (type) {
            1 -> {
                tipsContent.text = "互相关注成为好友，即可开启聊天功能"
                tipsTitle.text = "你还没有好友"
                goTapButton.text = "去 TapTap 加好友"
                tipsTitle.visible()
                goTapButton.visible()
                goTapButton.setOnClickListener {
                    // The same new session id goes to both the click event and goTapTap.
                    val sessionId = generateSessionId()
                    RelationTracker.click("friend_and_message_list", "add_friends", mutableMapOf(), mutableMapOf(
                        "session_id" to sessionId
                    ))
                    goTapTap(targetUri = TapRelationInternal.goTapAddFriendUri, sessionId = sessionId)
                }
            }
            2 -> {
                tipsTitle.gone()
                goTapButton.gone()
                tipsContent.text = "没有找到相关用户"
            }
            3 -> {
                tipsTitle.gone()
                goTapButton.gone()
                tipsContent.text = "还没有好友申请"
            }
        }
    }

    init {
        View.inflate(context, R.layout.view_empty_tips, this)
        
        // Landscape uses a 100×80 icon and smaller text, portrait a 200×160 icon. Icon sizes go
        // through toPx, and the float textSize setter takes sp.
        if (isLandscape()) {
            tipsIcon.layoutParams = tipsIcon.layoutParams.apply {
                width = 100f.toPx()
                height = 80f.toPx()
            }
            tipsTitle.textSize = 14f
            tipsContent.textSize = 10f
            goTapButton.textSize = 12f
        } else {
            tipsIcon.layoutParams = tipsIcon.layoutParams.apply {
                width = 200f.toPx()
                height = 160f.toPx()
            }
            tipsTitle.textSize = 16f
            tipsContent.textSize = 14f
            goTapButton.textSize = 14f
        }
    }

    fun hide() {
        // The flag makes repeated calls no-ops, so show() reports its view event only once per
        // hidden-to-shown change.
        if (!isShowing) return
        isShowing = false
        this.gone()
    }

    fun show() {
        if (isShowing) return
        isShowing = true
        this.visible()

        if (currentTipsType == 1) {
            RelationTracker.view("friend_and_message_list", "add_friends")
        }
    }

    fun onResume() {
        // This checks the real visibility rather than isShowing, so the event repeats on each
        // resume while the panel is on screen.
        if (visibility == VISIBLE && currentTipsType == 1) {
            RelationTracker.view("friend_and_message_list", "add_friends")
        }
    }
}
