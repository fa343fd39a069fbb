/*
 * Describes one tracking event: a Builder gathers action, page, object type and three string maps,
 * build freezes them into this data class, and submit hands them to RelationTracker.track.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardFollowBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>

) : TrackEvent {

    /**
     * Reads the builder's current values; because builder maps are replaced rather than edited,
     * later builder calls never reach an event built earlier.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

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

        fun action(action: String) = apply {
            this.action = action
        }

        fun page(page: String) = apply {
            this.page = page
        }

        // Adding a key already present replaces its value, e.g. putCtx("k","x") then
        // putCtx("k","y") keeps only k=y.
        fun putCtx(key: String, value: String) = apply {
            this.ctx = this.ctx + Pair(key, value)
        }

        fun putExtras(key: String, value: String) = apply {
            this.extras = this.extras + Pair(key, value)
        }

        fun putArgs(key: String, value: String) = apply {
            this.args = this.args + Pair(key, value)
        }

        fun objectType(value: String) = apply {
            this.objectType = value
        }

        // Checks nothing, so an event built with no setter calls has empty strings and empty maps.
        fun build() = UserCardFollowBtnExposeEvent(this)
    }

    override fun submit() {
        // Copies each map before the call; the argument order is ctx, args, extras.
        RelationTracker.track(
            action, page, objectType,
            ctx.toMutableMap(),
            args.toMutableMap(), extras.toMutableMap()
        )
    }
}
