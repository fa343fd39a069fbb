/*
 * Shows a banner card that slides down with a chat or follow notification, stays for a while, then
 * slides back out of view. The caller passes a message to showNext, which fades the view in. When
 * the fade ends, startItemAnim binds the data, sends exposure tracking events, wires the click
 * handlers and slides the card into place. When the slide ends, countDown waits four seconds and
 * then hides the card. It then clears isShowing and calls ToastCallback.onAnimEnd so the caller
 * can queue the next message. A full cycle takes about 300 + 200 + 4000 ms, and dismiss fades the
 * card out separately.
 */
package com.taptap.sdk.relation.internal.ui.widgets.notification

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.taptap.sdk.common.R
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.logger.logInfo
import com.taptap.sdk.relation.internal.model.FollowStatus
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.internal.model.NotificationMessage
import com.taptap.sdk.relation.internal.track.NotificationChatMessageClickEvent
import com.taptap.sdk.relation.internal.track.NotificationChatMessageExposeEvent
import com.taptap.sdk.relation.internal.track.NotificationFollowBtnClickEvent
import com.taptap.sdk.relation.internal.track.NotificationFollowBtnExposeEvent
import com.taptap.sdk.relation.internal.track.NotificationFollowMessageClickEvent
import com.taptap.sdk.relation.internal.track.NotificationFollowMessageExposeEvent

/**
 * Holds one message at a time, and every call to showNext replaces the previous card's text,
 * avatar and click handlers.
 */
internal class MessengerNotificationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        /**
         * How long the card stays in place after sliding in, in milliseconds, before countDown
         * hides it.
         */
        private const val DURATION_INTERVAL_IN_QUEUE = 4 * 1000L
        private const val DURATION_CIRCLE_IN = 200L
        /**
         * Used as the length of the alpha fade-in in showNext, not by dismiss.
         */
        private const val DURATION_DISMISS = 300L
        /**
         * Length of the alpha fade-out run by dismiss.
         */
        private const val DURATION_CIRCLE_OUT = 300L
    }

    /**
     * Set true when showNext accepts a message, and set false only in the countdown's onFinish.
     * dismiss leaves it unchanged.
     */
    var isShowing: Boolean = false
    /**
     * Off-screen resting offset: the sum of toPx(-84) and toPx(-20). Being negative, it places the
     * card above its laid-out position. It is an Int because the slide animator in startItemAnim
     * interpolates with ofInt.
     */
    private var originTranslationY = (-84f).toPx() - 20f.toPx()
    /**
     * Receives onAnimEnd once per shown message, after the countdown finishes.
     */
    private var toastCallback: ToastCallback? = null

    /**
     * Child views are looked up once, on first use, from the layout inflated in init.
     */
    private val notificationAvatar: ImageView by lazy {
        requireViewById(com.taptap.sdk.relation.R.id.notification_avatar)
    }
    private val notificationUserName: TextView by lazy {
        requireViewById(com.taptap.sdk.relation.R.id.notification_user_name)
    }
    private val notificationContent: TextView by lazy {
        requireViewById(com.taptap.sdk.relation.R.id.notification_content)
    }
    private val notificationFollowButton: TextView by lazy {
        requireViewById(com.taptap.sdk.relation.R.id.notification_follow_button)
    }

    init {
        // Inflates the banner layout into this FrameLayout, so the lazy lookups below can find
        // their ids.
        inflate(context, com.taptap.sdk.relation.R.layout.banner_notification_view, this)
        setBackgroundColor(Color.TRANSPARENT)
        // Starts hidden above the screen edge, so the first slide-in begins from the same offset
        // as later ones.
        translationY = originTranslationY.toFloat()
    }

    fun setToastCallback(toastCallback: ToastCallback?) {
        this.toastCallback = toastCallback
    }

    /**
     * Runs a single timer whose tick interval equals its total time. Ticks are only logged; the
     * hiding happens in onFinish.
     */
    private fun countDown() {
        object : CountDownTimer(DURATION_INTERVAL_IN_QUEUE, DURATION_INTERVAL_IN_QUEUE) {
            override fun onTick(millisUntilFinished: Long) {
                logInfo("countDown onTick: current=${millisUntilFinished}")

            }

            override fun onFinish() {
                logInfo("countDown onFinish")
                isShowing = false
                // Snaps the card back to the hidden offset without animating, ready for the next
                // slide-in.
                translationY = originTranslationY.toFloat()
                toastCallback?.onAnimEnd()
            }

        }.start()
    }

    /**
     * Chat-card click and exposure events send the same extras and differ only in action, "click"
     * versus "view".
     */
    private fun notificationChatMessageClickEvent(message: NotificationMessage) {
        NotificationChatMessageClickEvent.Builder()
            .action("click")
            .page("virtual_page")
            .objectType("im_reminder_card")
            .putExtras("reminder_card_from_type", "userMsg")
            .putExtras("reminder_card_from_id", message.notificationUserId)
            .putExtras("reminder_card_type", "message_card")
            .putExtras("message_type", message.messageType)
            .putExtras("message_id", message.messageId)
            .build()
            .submit()
    }

    private fun notificationChatMessageExposeEvent(message: NotificationMessage) {
        NotificationChatMessageExposeEvent.Builder()
            .action("view")
            .page("virtual_page")
            .objectType("im_reminder_card")
            .putExtras("reminder_card_from_type", "userMsg")
            .putExtras("reminder_card_from_id", message.notificationUserId)
            .putExtras("reminder_card_type", "message_card")
            .putExtras("message_type", message.messageType)
            .putExtras("message_id", message.messageId)
            .build()
            .submit()
    }

    /**
     * The follow-button events carry only the sender's user id.
     */
    private fun notificationFollowBtnClickEvent(message: NotificationMessage) {
        NotificationFollowBtnClickEvent.Builder()
            .action("click")
            .page("virtual_page")
            .objectType("im_reminder_card_follow_btn")
            .putExtras("sender_sdk_user_id", message.notificationUserId)
            .build()
            .submit()
    }

    private fun notificationFollowBtnExposeEvent(message: NotificationMessage) {
        NotificationFollowBtnExposeEvent.Builder()
            .action("view")
            .page("virtual_page")
            .objectType("im_reminder_card_follow_btn")
            .putExtras("sender_sdk_user_id", message.notificationUserId)
            .build()
            .submit()
    }

    /**
     * Reports follow_btn_status from the message's FollowStatus as it arrived, not any state
     * changed later by the follow button.
     */
    private fun notificationFollowMessageClick(message: NotificationMessage) {
        NotificationFollowMessageClickEvent.Builder()
            .action("click")
            .page("virtual_page")
            .objectType("im_reminder_card")
            .putExtras("reminder_card_from_type", "userMsg")
            .putExtras("reminder_card_from_id", message.notificationUserId)
            .putExtras("reminder_card_type", "follow_card")
            .putExtras("follow_btn_status", message.notificationFollowStatus.value.toString())
            .build()
            .submit()
    }

    private fun notificationFollowMessageExpose(message: NotificationMessage) {
        NotificationFollowMessageExposeEvent.Builder()
            .action("view")
            .page("virtual_page")
            .objectType("im_reminder_card")
            .putExtras("reminder_card_from_type", "userMsg")
            .putExtras("reminder_card_from_id", message.notificationUserId)
            .putExtras("reminder_card_type", "follow_card")
            .putExtras("follow_btn_status", message.notificationFollowStatus.value.toString())
            .build()
            .submit()
    }


    /**
     * Binds the message to the views, chooses the card variant by notificationType, then runs the
     * 200 ms slide from originTranslationY to 0. The countdown starts only after the slide ends.
     */
    private fun startItemAnim(message: NotificationMessage) {
        notificationUserName.text = message.notificationUserName
        notificationContent.text = message.notificationContent

        Glide.with(context)
            .load(message.notificationAvatar)
            .circleCrop()
            .into(notificationAvatar)

        // Types other than the two listed leave the follow button as the previous message set it,
        // and send no exposure event.
        when (message.notificationType) {
            "NOTIFICATION_TYPE_CHAT" -> {
                notificationChatMessageExposeEvent(message)
                notificationFollowButton.gone()
            }
            "NOTIFICATION_TYPE_FOLLOW" -> {
                notificationFollowMessageExpose(message)
                notificationFollowBtnExposeEvent(message)
                notificationFollowButton.visible()
                // A mutual follow shows a disabled grey label. Any other status shows an enabled
                // blue button that can follow back.
                if (message.notificationFollowStatus == FollowStatus.MUTUAL) {
                    notificationFollowButton.text = "互关"
                    notificationFollowButton.isEnabled = false
                    notificationFollowButton.setTextColor(resources.getColor(R.color.tap_sdk_common_gray_06))
                } else {
                    notificationFollowButton.text = "回关"
                    notificationFollowButton.isEnabled = true
                    notificationFollowButton.setTextColor(resources.getColor(R.color.tap_sdk_common_primary_tap_blue_text))
                }
                // The listener is replaced for each message, so it always acts on the user of the
                // message currently shown.
                notificationFollowButton.setDebounceClickListener() {
                    notificationFollowBtnClickEvent(message)
                    // Disables the button before the request, so further taps cannot send a second
                    // follow while the first is pending.
                    notificationFollowButton.isEnabled = false
                    RelationApi.followUser(message.notificationUserId,
                        object : TapTapCallback<FriendsFollowItem> {
                            override fun onSuccess(result: FriendsFollowItem) {
                                // Callback results are handled through runOnMain before touching
                                // views. On success, the label switches to the mutual text and
                                // grey colour, and the button stays disabled.
                                runOnMain {
                                    showToast("关注成功")
                                    notificationFollowButton.text = "互关"
                                    notificationFollowButton.setTextColor(resources.getColor(R.color.tap_sdk_common_gray_06))
                                }
                            }

                            override fun onFail(exception: TapTapException) {
                                runOnMain {
                                    showToast(exception.message)
                                    notificationFollowButton.isEnabled = true
                                }
                            }
                        })
                }
            }
        }

        // The whole card is clickable. A chat card clears that user's unread count before opening
        // the messenger, and a follow card opens the apply list. Unknown types do nothing.
        setDebounceClickListener {
            when (message.notificationType) {
                "NOTIFICATION_TYPE_CHAT" -> {
                    notificationChatMessageClickEvent(message)
                    RelationApi.clearUnread(message.notificationUserId)
                    TapRelationInternal.startMessenger(message.notificationUserId)
                }
                "NOTIFICATION_TYPE_FOLLOW" -> {
                    TapRelationInternal.openApplyList()
                    notificationFollowMessageClick(message)
                }
            }
        }
        //设置数据后，再执行入场动画
        val slideUp: ValueAnimator = ValueAnimator.ofInt(originTranslationY, 0)
            .setDuration(DURATION_CIRCLE_IN)
        // Moves the card by the animated integer offset. For example, it goes from
        // originTranslationY up to 0 over 200 ms.
        slideUp.addUpdateListener { animation: ValueAnimator ->
            translationY = (animation.animatedValue as Int).toFloat()
        }
        // Chains into countDown, so the four-second wait is measured from when the card is fully
        // in place.
        slideUp.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                countDown()
            }


        })
        slideUp.start()
    }

    /**
     * Fades alpha from 1 to 0 by animating an int from 100 to 0 and dividing by 100; a value of 50
     * gives alpha 0.5. Any running countdown keeps going.
     */
    fun dismiss() {
        val disAppearAnim =
            ValueAnimator.ofInt(100, 0).setDuration(DURATION_CIRCLE_OUT)
        disAppearAnim.addUpdateListener { animation: ValueAnimator ->
            alpha = ((animation.animatedValue as Int).toFloat() / 100)
        }
        disAppearAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Alpha stays at 0 after this. The next showNext restores it by fading from 0 to
                // 1.
                translationY = originTranslationY.toFloat()
            }
        })
        disAppearAnim.start()
    }

    /**
     * Fades the view in over 300 ms and only then starts the slide-in. A null message is ignored,
     * and isShowing is left unchanged.
     */
    fun showNext(notification: NotificationMessage?) {
        val data = notification ?: return
        isShowing = true
        val appearAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_DISMISS)
        appearAnim.addUpdateListener { animation: ValueAnimator ->
            alpha = (animation.animatedValue as Float)
        }
        appearAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                startItemAnim(data)
            }
        })
        appearAnim.start()
    }

}
