/*
 * Holds a follow tracking event as an immutable data class that a chained Builder fills in. The
 * Builder keeps the action, page, object type and three string maps, each starting empty. build
 * copies its current values through the private constructor, and submit hands them to
 * RelationTracker.track. Any field never set goes out as an empty string or an empty map.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class FollowEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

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
            this.objectType = value
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            // Replaces the map with a new one rather than changing it in place. A repeated key
            // keeps the last value, and events already built keep their own maps.
            ctx = ctx + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            args = args + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            extras = extras + (key to value)
            return this
        }

        fun build(): FollowEvent {
            // The builder can be reused: a later build yields a separate event with whatever
            // values have been set by then.
            return FollowEvent(this)
        }
    }

    override fun submit() {
        // Each map is copied into a new mutable map, so whatever the tracker does to them never
        // reaches this event.
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap()
        )
    }

    private constructor(builder: Builder) : this(
        action = builder.action,
        page = builder.page,
        ctx = builder.ctx,
        objectType = builder.objectType,
        extras = builder.extras,
        args = builder.args
    )
}
