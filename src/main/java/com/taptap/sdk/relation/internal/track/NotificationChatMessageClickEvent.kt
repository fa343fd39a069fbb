/*
 * Holds one tracking record for a click on a chat message notification and sends it through
 * RelationTracker. Callers fill a nested Builder with action, page and objectType and add
 * key-value pairs to ctx, extras and args, then call build, which freezes the builder's current
 * values into this data class. Nothing is sent until submit runs, and each call to submit sends
 * the record again.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class NotificationChatMessageClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
): TrackEvent {

    /**
     * Takes the builder's values at the moment build is called. Events built earlier keep their
     * maps, because each put replaces the builder's map rather than changing it.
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
        // Each map is passed as a new mutable copy, so nothing the tracker does to it can alter
        // this event's own maps.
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
         * A value that is never set stays an empty string or an empty map, and build does not
         * check for either.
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
            // A repeated key overwrites the earlier value: putCtx("a", "1") followed by
            // putCtx("a", "2") leaves a=2.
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
            this.args = this.args + (key to value)
            return this
        }

        fun build(): NotificationChatMessageClickEvent {
            return NotificationChatMessageClickEvent(this)
        }
    }
}
