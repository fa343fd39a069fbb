/*
 * Packs the data of one tracking event into an immutable value and reports it through
 * RelationTracker when submit() runs. Builder gathers the values with chained setters whose
 * setters are private, and build() snapshots them into a new event. Because the builder only swaps
 * map references, one builder can produce several independent events.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class NotificationFollowMessageExposeEvent(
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
        // The tracker gets mutable copies in the order ctx, args, extras, not the field order.
        // Swapping these arguments would send args and extras under each other's slots.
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
            // Adding a key that already exists overwrites its value. For example, putCtx("p","a")
            // then putCtx("p","b") sends p=b.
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

        /**
         * Each call builds a new event from the builder's current state. Later put calls on the
         * same builder affect only events built after them.
         */
        fun build() = NotificationFollowMessageExposeEvent(this)
    }
}
