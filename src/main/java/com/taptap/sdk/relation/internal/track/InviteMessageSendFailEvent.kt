/*
 * Records the failure of an invite message send as one tracking event carrying an action, page,
 * object type and ctx, extras and args string maps. The nested Builder collects these values,
 * build snapshots them into an event through the private constructor, and submit passes them on to
 * RelationTracker.track.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class InviteMessageSendFailEvent(override val action: String,
                                               override val page: String,
                                               override val ctx: Map<String, String>,
                                               override val objectType: String,
                                               override val extras: Map<String, String>,
                                               override val args: Map<String, String>) : TrackEvent {
    /**
     * Unset fields keep their defaults, an empty string or an empty map, and the private setters
     * mean values change only through the chained methods below.
     */
    internal class Builder {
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

        fun action(action: String) = apply { this.action = action }
        fun page(page: String) = apply { this.page = page }
        fun putCtx(key: String, value: String) = apply { this.ctx = this.ctx.plus(Pair(key, value)) }
        fun objectType(value: String) = apply { this.objectType = value }
        fun putExtras(key: String, value: String) = apply {
            this.extras = this.extras.plus(Pair(key, value))
        }

        /**
         * Adds by building a new map, so a later put with the same key replaces the earlier value
         * and events built before are unaffected.
         */
        fun putArgs(key: String, value: String) = apply {
            this.args = this.args.plus(Pair(key, value))
        }

        fun build() = InviteMessageSendFailEvent(this)
    }

    private constructor(builder: Builder) : this(action = builder.action,
            page = builder.page,
            ctx = builder.ctx,
            objectType = builder.objectType,
            extras = builder.extras,
            args = builder.args)

    /**
     * Mutable copies are passed, so the event's own maps stay as they were built.
     */
    override fun submit() {
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap()
        )
    }
}
