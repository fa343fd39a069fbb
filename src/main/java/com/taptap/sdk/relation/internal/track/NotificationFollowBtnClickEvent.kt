/*
 * Builds and sends the tracking record for a tap on the follow button inside a notification. A
 * Builder gathers the scalar fields and the ctx, extras and args pairs, build copies them into
 * this immutable data class, and submit passes them to RelationTracker. Because this is a data
 * class, two events with the same six values compare as equal.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class NotificationFollowBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
): TrackEvent {

    /**
     * Used only by build, so an instance can come from the Builder or from the public primary
     * constructor.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

    override fun submit() {
        // Sends mutable copies of ctx, args and extras, and the stored maps stay as they were.
        // Calling submit again repeats the tracking call.
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap(),
        )
    }

    class Builder {
        /**
         * Each field has a private setter, so it can change only through the chained methods
         * below. Any field not set stays empty.
         */
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var objectType: String = ""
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

        fun putCtx(key: String, value: String): Builder {
            this.ctx = this.ctx + (key to value)
            return this
        }

        fun objectType(value: String): Builder {
            this.objectType = value
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            this.extras = this.extras + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            // Puts the pair into a new map; a key given twice keeps only its latest value. For
            // example, putArgs("k", "x") then putArgs("k", "y") gives k=y.
            this.args = this.args + (key to value)
            return this
        }

        fun build(): NotificationFollowBtnClickEvent {
            return NotificationFollowBtnClickEvent(this)
        }
    }
}
