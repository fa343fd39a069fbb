/*
 * Shows the timeline label between chat messages and keeps it current while the view is on screen.
 * bindData stores the message's Timeline and renders it. A lifecycle callback, registered only
 * while the view is attached, renders the stored value again whenever the app returns to the
 * foreground.
 */
package com.taptap.sdk.relation.internal.ui.message.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.base.BaseMessageView
import com.taptap.sdk.relation.internal.extensions.toMessageTimelineText
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.Timeline

internal class MessageTimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {

    private val timelineText: TextView by lazy { requireViewById(R.id.message_timeline_text) }

    /**
     * Holds the last bound timeline so the foreground callback can recompute the label. It stays a
     * default Timeline until the first bind.
     */
    private var timeline: Timeline = Timeline()

    override fun getLayoutRes(): Int =
        R.layout.view_message_timeline

    init {

        val isLandscape = isLandscape()

        if (isLandscape) {
            timelineText.textSize = 10f
        } else {
            timelineText.textSize = 12f
        }
    }

    override fun bindData(message: MessageItem, position: Int) {
        timeline = message.timeline
        timelineText.text = message.timeline.toMessageTimelineText()
    }

    /**
     * A single instance is held in a property, so the object registered on attach is the same one
     * removed on detach.
     */
    private val activityLifecycleCallbacks = object : TapActivityLifecycleCallbacks {

        override fun onForeground(context: Context) {
            timelineText.text = timeline.toMessageTimelineText()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * Unregistering here stops the tracker from calling back into a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TapActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }
}
