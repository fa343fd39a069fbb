/*
 * Renders a team-invite chat message as a fixed-width card with a game title, a cover image, a
 * description and a join button. The orientation is read at construction to pick text sizes and
 * padding, read again in bindData to size the image, and read again in onMeasure to force the card
 * width, so all three follow the same landscape or portrait values. bindData fills the card from
 * message.sharing, while the button's click uses message.teamInvite for the tracked game id and
 * for the schema passed to goGame. The tracking call always runs before navigation.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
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
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.goGame
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageTeamInviteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {
    /**
     * Card widths for each orientation. They are plain properties declared above init, so they are
     * already computed when init and onMeasure read them.
     */
    private val landscapeWidth = 208f.toPx()
    private val portraitWidth = 256f.toPx()
    private val gameName: TextView by lazy { requireViewById(R.id.message_invite_team_game_name) }
    private val gameImage: RoundedImageView by lazy { requireViewById(R.id.message_invite_team_image) }
    private val invitationContent: TextView by lazy { requireViewById(R.id.message_invite_team_content) }
    private val actionButton: TextView by lazy { requireViewById(R.id.message_invite_team_button) }
    private val landscapeImageWidth = 208f.toPx()
    private val landscapeImageHeight = 116f.toPx()
    private val portraitImageWidth = 256f.toPx()
    private val portraitImageHeight = 144f.toPx()

    private val inviteInfoContainer: ViewGroup by lazy { requireViewById(R.id.message_invite_team_info_container) }

    /**
     * Reading the lazy views here resolves them with findViewById during construction, so the
     * layout from layoutRes must already be in the view by then. Text size and padding are set
     * only once, and bindData never changes them.
     */
    init {
        val isLandscape = isLandscape()
        val viewWidth = if (isLandscape) landscapeWidth else portraitWidth
        // The width is fixed to the orientation value and the height wraps the content; onMeasure
        // enforces the same width again.
        layoutParams = ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        gameImage.setCornerType(2)

        if (isLandscape) {
            gameName.textSize = 12f
            invitationContent.textSize = 12f
            actionButton.textSize = 12f
            inviteInfoContainer.setPadding(
                8f.toPx(),
                8f.toPx(),
                8f.toPx(), 8f.toPx()
            )
        } else {
            gameName.textSize = 14f
            invitationContent.textSize = 14f
            actionButton.textSize = 14f
            inviteInfoContainer.setPadding(
                12f.toPx(),
                8f.toPx(),
                12f.toPx(),
                12f.toPx()
            )
        }
    }

    /**
     * This getter has no backing field, so it returns the resource even if the base constructor
     * reads it before this class's properties are set.
     */
    override fun getLayoutRes(): Int = R.layout.view_message_team_invite

    override fun bindData(message: MessageItem, position: Int) {

        gameName.text = message.sharing.title

        // The image size is chosen on every bind from the current orientation, so a reused view
        // gets the right size, for example the 256 by 144 toPx values in portrait.
        val imageWidth = if (isLandscape()) landscapeImageWidth else portraitImageWidth
        val imageHeight = if (isLandscape()) landscapeImageHeight else portraitImageHeight
        val params = gameImage.layoutParams as ViewGroup.LayoutParams
        params.width = imageWidth
        params.height = imageHeight
        gameImage.layoutParams = params

        // The same drawable serves as both placeholder and error image, and override makes Glide
        // load at exactly the slot size computed above.
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.bg_chat_message)
            .error(R.drawable.bg_chat_message)
            .override(imageWidth, imageHeight)

        Glide.with(context)
            .load(message.sharing.image.url)
            .apply(requestOptions)
            .into(gameImage)

        invitationContent.text = message.sharing.description

        // The listener is built on each bind and captures this bind's message, so a reused view
        // reports and opens the invite it currently shows.
        actionButton.setDebounceClickListener {
            RelationTracker.click(
                "message_detail",
                "goto_join_game_team",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                mutableMapOf(
                    "message_id" to message.messageId,
                    "message_type" to message.getTrackMessageType(),
                    "session_id" to generateSessionId(),
                    "game_id" to message.teamInvite.appId.toString(),
                    "is_send_by_current_user" to if (message.isSender()) "1" else "0"
                )
            )

            // This runs after the tracking call, so the click is recorded before the user leaves
            // for the game.
            goGame(message.teamInvite.schema)
        }
    }

    /**
     * Replaces the parent's width constraint with an exact width of 208 or 256 toPx by
     * orientation, while the height spec passes through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = if (isLandscape()) landscapeWidth else portraitWidth
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(
                maxWidth,
                View.MeasureSpec.EXACTLY
            ), heightMeasureSpec
        )
    }
}
