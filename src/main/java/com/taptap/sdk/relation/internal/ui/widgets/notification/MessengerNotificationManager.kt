/*
 * Shows in-app message notifications as one overlay view added through the top activity's window
 * manager, and queues messages that arrive while one is on screen. showNotification creates the
 * view when none is held and attaches it if it has no parent. It then either shows the message at
 * once or adds it to the queue. When the view reports an animation end through the callback, the
 * next queued message is shown. With the queue empty, the view is instead dismissed, detached and
 * released.
 */
package com.taptap.sdk.relation.internal.ui.widgets.notification

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerActivity
import com.taptap.sdk.relation.internal.model.NotificationMessage
import java.lang.ref.WeakReference
import java.util.LinkedList

internal object MessengerNotificationManager: ToastCallback {
    /**
     * Held weakly so the view, which keeps its activity context, can be collected. A cleared
     * reference makes showNotification build a new view.
     */
    private var toastView: WeakReference<MessengerNotificationView>? = null
    private val toastQueue: LinkedList<NotificationMessage> by lazy {
        LinkedList<NotificationMessage>()
    }

    override fun onAnimEnd() {
        // Messages are used in arrival order, because add appends at the tail and pop takes the
        // head.
        if (toastQueue.size > 0) {
            toastView?.get()?.showNext(toastQueue.pop())
        } else {
            toastView?.get()?.run {
                dismiss()
                gone()
                (this.parent as? ViewGroup)?.removeView(this)
                if (this.isAttachedToWindow) {
                    TapActivityLifecycleTracker.getTopActivity()?.windowManager?.apply {
                        removeView(this@run)
                    }
                }
            }
            // Dropping the reference makes the next showNotification create and attach a fresh
            // view.
            toastView = null
        }
    }

    /**
     * 在顶部 Activity 上显示消息通知，正在显示时加入队列
     */
    fun showNotification(message: NotificationMessage) {
        if (!TapRelationInternal.isNotificationEnable) {
            return
        }
        val context = TapActivityLifecycleTracker.getTopActivity() ?: return
        val isMessengerActivity = context is BaseMessengerActivity
        // Nothing is shown or queued while a messenger activity is on top.
        if (isMessengerActivity) return
        if (toastView?.get() == null) {
            val toastView = MessengerNotificationView(context)
            toastView.setToastCallback(this)
            this.toastView = WeakReference(toastView)
        }
        context.windowManager.apply {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.format = PixelFormat.TRANSPARENT
            layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // The view is not focusable and not touch-modal, so touches outside it reach the
            // activity beneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            toastView?.get()?.run {
                if (this.parent == null) {
                    this@apply.addView(this, layoutParams)
                }
                // While a message is showing, the new one waits in the queue until onAnimEnd pops
                // it.
                if (!this.isShowing) {
                    this.visible()
                    this.showNext(message)
                } else {
                    toastQueue.add(message)
                }
            }

        }
    }
}
