/*
 * Shows an empty-state panel for the friend list, a search or the applicant list, sized once at
 * construction for landscape or portrait. setTipsType fills the texts and button for one of three
 * cases. show, hide and onResume toggle visibility and report a view event to RelationLiteTracker
 * whenever the add-friends case becomes visible. The isShowing flag makes show and hide act only
 * on a real change.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.RelationLiteTracker
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.relation.lite.internal.extensions.goTapTap

class EmptyTipsView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
    : FrameLayout(context, attributeSet) {

  private val tipsIcon by lazy { requireViewById<ImageView>(R.id.empty_tips_icon) }

  private val tipsTitle by lazy { requireViewById<TextView>(R.id.empty_tips_title) }

  private val tipsContent by lazy { requireViewById<TextView>(R.id.empty_tips_content) }

  private val goTapButton by lazy { requireViewById<TextView>(R.id.empty_tips_go_tap_button) }

  /**
   * Starts false whatever the real visibility, so hide does nothing until show has run once, and
   * the first show always calls visible.
   */
  private var isShowing = false

  // 1: no friend, 2: no search result, 3: no applicant
  private var currentTipsType = 1

  init {
    inflate(context, R.layout.relation_lite_view_empty_tips, this)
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

  /**
   * Values other than 1, 2 or 3 are stored but leave the views unchanged. Case 1 re-shows the
   * title and button that cases 2 and 3 hide, so switching back restores them.
   */
  fun setTipsType(currentTipsType: Int) {
    this.currentTipsType = currentTipsType
    when (currentTipsType) {
      1 -> {
        tipsContent.text = "在 TapTap 互相关注即可成为好友。"
        tipsTitle.text = "你还没有好友"
        goTapButton.text = "去 TapTap 加好友"
        tipsTitle.visible()
        goTapButton.visible()
        // Each click makes a fresh session id and passes the same id to both the click event and
        // goTapTap.
        goTapButton.setOnClickListener {
          val sessionId = generateSessionId()
          RelationLiteTracker.click("friend_and_message_list", "add_friends",
              extraMap = mutableMapOf("session_id" to sessionId))
          goTapTap(sessionId = sessionId, targetUri = TapRelationLiteInternal.goTapAddFriendUri)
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

  fun onResume() {
    // Re-reports the add-friends view when the host resumes with the panel already shown, since
    // show would not fire again.
    if (visibility == View.VISIBLE && currentTipsType == 1) {
      RelationLiteTracker.view("friend_and_message_list", "add_friends")
    }
  }

  fun show() {
    if (isShowing) return
    isShowing = true
    visible()
    if (currentTipsType == 1) {
      RelationLiteTracker.view("friend_and_message_list", "add_friends")
    }
  }

  fun hide() {
    if (!isShowing) return
    isShowing = false
    gone()
  }
}
