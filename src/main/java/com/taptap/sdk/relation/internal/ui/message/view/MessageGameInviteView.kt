/*
 * Renders a game-invite chat message as a fixed-width card with a game title, a cover image,
 * description text and an action button. The constructor checks orientation once and sets the card
 * width, text sizes and container padding. bindData fills the content for each message, checks
 * orientation again to size the cover, and loads the cover through Glide. onMeasure forces the
 * same card width on every measure pass. Clicking the button records a tracking event and shows a
 * toast, and nothing else.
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
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.model.MessageItem

internal class MessageGameInviteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {

    /**
     * Each child view is looked up with findViewById on first access and then cached by the lazy
     * delegate, so the lookup runs at most once.
     */
    private val gameName: TextView by lazy {
        requireViewById(R.id.message_game_invite_game_name)
    }
    private val gameImage: RoundedImageView by lazy {
        requireViewById(R.id.message_game_invite_image)
    }
    private val invitationContent: TextView by lazy {
        requireViewById(R.id.message_game_invite_content)
    }
    private val actionButton: TextView by lazy {
        requireViewById(R.id.message_game_invite_button)
    }
    private val inviteInfoContainer: ViewGroup by lazy {
        requireViewById(R.id.message_game_invite_info_container)
    }

    /**
     * The sizes are converted to pixels once, when the view is built. The cover is always as wide
     * as the card: 208 by 116 in landscape and 256 by 144 in portrait.
     */
    private val landscapeWidth = 208f.toPx()
    private val portraitWidth = 256f.toPx()

    private val landscapeImageWidth = 208f.toPx()
    private val landscapeImageHeight = 116f.toPx()

    private val portraitImageWidth = 256f.toPx()
    private val portraitImageHeight = 144f.toPx()

    init {
        val isLandscapeMode = isLandscape()
        val viewWidth = if (isLandscapeMode) {
            landscapeWidth
        } else {
            portraitWidth
        }

        // This is only a default size with wrap-content height. onMeasure still forces the same
        // width if a parent supplies other layout params.
        layoutParams = ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        gameImage.apply {
            setCornerType(2)
        }

        // Landscape uses text size 12 and padding of 8 on every side. Portrait uses text size 14,
        // padding of 12 on the left, right and bottom, and 8 on top.
        if (isLandscapeMode) {
            gameName.setTextSize(12f)
            invitationContent.setTextSize(12f)
            actionButton.setTextSize(12f)

            inviteInfoContainer.setPadding(8f.toPx(), 8f.toPx(), 8f.toPx(), 8f.toPx())

        } else {
            gameName.setTextSize(14f)
            invitationContent.setTextSize(14f)
            actionButton.setTextSize(14f)

            inviteInfoContainer.setPadding(12f.toPx(), 8f.toPx(), 12f.toPx(), 12f.toPx())
        }
    }

    override fun bindData(message: MessageItem, position: Int) {
        gameName.text = message.sharing.title

        // Orientation is read again at bind time rather than taken from init, so the cover size
        // follows the orientation current when the view is bound.
        val imageWidth = if (isLandscape()) {
            landscapeImageWidth
        } else {
            portraitImageWidth
        }
        val imageHeight = if (isLandscape()) {
            landscapeImageHeight
        } else {
            portraitImageHeight
        }

        // The params are assigned back to gameImage rather than only changed in place, because
        // setting layoutParams requests a new layout and the new size takes effect.
        gameImage.layoutParams = gameImage.layoutParams.apply {
            this.width = imageWidth
            this.height = imageHeight
        }

        // The same drawable serves as placeholder and error image. override makes Glide decode at
        // the slot size, for example 256 by 144 px in portrait.
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.bg_chat_message)
            .error(R.drawable.bg_chat_message)
            .override(imageWidth, imageHeight)

        Glide.with(context)
            .load(message.sharing.image.url)
            .apply(requestOptions)
            .into(gameImage)

        invitationContent.text = message.sharing.description
        // The listener is replaced on every bind, so it always uses the message currently bound to
        // this view.
        actionButton.setDebounceClickListener {
            // The first map names the chat partner through
            // TapRelationInternal.currentChattingFriend, so that value must be set whenever this
            // button can be clicked. The second map describes the message: each click gets a fresh
            // session id, and is_send_by_current_user is "1" or "0" depending on isSender.
            RelationTracker.click(
                "message_detail",
                "goto_game_online_btn",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                mutableMapOf(
                    "message_id" to message.messageId,
                    "message_type" to message.getTrackMessageType(),
                    "game_id" to message.gameInvite.appId.toString(),
                    "session_id" to generateSessionId(),
                    "is_send_by_current_user" to if (message.isSender()) {
                        "1"
                    } else {
                        "0"
                    }

                )
            )
            // After tracking, the click only shows this fixed toast text.
            showToast("已在游戏中")
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.view_message_game_invite
    }

    /**
     * The incoming width spec is ignored and replaced by an EXACTLY spec of the orientation width.
     * The height spec is passed through unchanged, so the card height still wraps its content.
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
