/*
 * Shows a default invite message bubble, sized for the orientation at construction time, that
 * opens TapTap when tapped. bindData installs the tap handler on the whole view. Each tap creates
 * a fresh session id and records a click event with the message's id, type and invited game, and
 * with whether the current user sent it. It then passes the message's sharing url and uri, with
 * that same id, to goTapTap.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.MAX_MESSAGE_WIDTH_LANDSCAPE
import com.taptap.sdk.relation.internal.extensions.MAX_MESSAGE_WIDTH_PORTRAIT
import com.taptap.sdk.relation.internal.extensions.getInviteGameId
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageDefaultInviteView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : BaseMessageView(context, attributeSet) {

    override fun getLayoutRes(): Int = R.layout.view_message_default_invite

    /**
     * Found eagerly at construction because the init block below styles it straight away.
     */
    private val textContent: TextView = requireViewById(R.id.message_invite_default_bottom_tips)

    init {
        // Checked only once here, so a view keeps the maximum width, the 12 or 14sp text size and
        // the 8 or 12 padding it was built with.
        if (isLandscape()) {
            textContent.maxWidth = MAX_MESSAGE_WIDTH_LANDSCAPE
            textContent.textSize = 12f
            textContent.setPadding(8f.toPx(), 8f.toPx(), 8f.toPx(), 8f.toPx())
        } else {
            textContent.maxWidth = MAX_MESSAGE_WIDTH_PORTRAIT
            textContent.textSize = 14f
            textContent.setPadding(12f.toPx(), 12f.toPx(), 12f.toPx(), 12f.toPx())
        }
    }

    override fun bindData(message: MessageItem, position: Int) {
        setDebounceClickListener {
            // A new id is made for each tap and shared by the tracking event and goTapTap, so the
            // two can be matched.
            val sessionId = generateSessionId()
            RelationTracker.click(
                page = "message_detail",
                objectType = "goto_taptap_btn",
                ctxMap = mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                extraMap = mutableMapOf(
                    "message_id" to message.messageId,
                    "message_type" to message.getTrackMessageType(),
                    "game_id" to message.getInviteGameId(),
                    "session_id" to sessionId,
                    "is_send_by_current_user" to if (message.isSender()) "1" else "0"
                )
            )
            // Runs only after the click event has been handed to RelationTracker.
            goTapTap(message.sharing.url, message.sharing.uri, sessionId)
        }

    }
}
