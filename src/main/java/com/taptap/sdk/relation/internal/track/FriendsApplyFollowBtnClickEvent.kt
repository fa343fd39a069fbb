/*
 * Holds one tracking event's action, page, object type and its ctx, extras and args maps as an
 * immutable data class built by a chained Builder. Builder values start as empty strings and empty
 * maps. build snapshots them through the private constructor, and submit forwards them to
 * RelationTracker.track.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class FriendsApplyFollowBtnClickEvent(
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
            // Each put makes a new map with the entry added. Putting the same key twice keeps the
            // later value, and maps already held by a built event stay unchanged.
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

        fun build(): FriendsApplyFollowBtnClickEvent {
            // Calling build again after more puts gives a new event, leaving earlier ones as they
            // were.
            return FriendsApplyFollowBtnClickEvent(this)
        }
    }

    override fun submit() {
        // Sends fresh mutable copies of the three maps, so the tracker never holds this event's
        // own map instances.
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap()
        )
    }

    /**
     * Reads the builder's fields at call time. The maps are shared with the builder, which only
     * ever swaps them for new maps and never changes them in place.
     */
    private constructor(builder: Builder) : this(
        action = builder.action,
        page = builder.page,
        ctx = builder.ctx,
        objectType = builder.objectType,
        extras = builder.extras,
        args = builder.args
    )
}
