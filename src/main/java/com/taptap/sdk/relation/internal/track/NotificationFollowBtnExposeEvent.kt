/*
 * Holds one tracking event as an immutable value and sends it to RelationTracker. Callers set
 * fields through chained Builder calls. build() copies the builder's current values through the
 * private constructor. Nothing is sent until submit() is called, and submit() may be called more
 * than once.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class NotificationFollowBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    private constructor(builder: Builder) : this(
        builder.action, builder.page, builder.ctx,
        builder.objectType, builder.extras, builder.args
    )

    override fun submit() {
        // The tracker receives fresh mutable copies of each map, so anything it changes never
        // reaches this event. Note that the tracker takes args before extras, which differs from
        // the constructor order.
        RelationTracker.track(
            action, page, objectType, ctx.toMutableMap(),
            args.toMutableMap(), extras.toMutableMap()
        )
    }

    class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var extras: Map<String, String> = mapOf()
            private set
        internal var args: Map<String, String> = mapOf()
            private set

        fun action(action: String): Builder {
            this.action = action
            return this
        }

        fun page(page: String): Builder {
            this.page = page
            return this
        }

        fun objectType(value: String): Builder {
            objectType = value
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            // Plus makes a new map instead of changing the old one, so an event that was already
            // built keeps its snapshot. A repeated key keeps the last value: putCtx("k","1") then
            // putCtx("k","2") leaves k=2.
            ctx = ctx + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            extras = extras + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            args = args + (key to value)
            return this
        }

        fun build() = NotificationFollowBtnExposeEvent(this)
    }
}
