/*
 * Builds the tracking record for an unfollow and forwards it to RelationLiteTracker. The Builder
 * collects strings and key-value pairs step by step. build then fixes them in this data class, and
 * submit sends them. Since the class is a data class, two events with equal fields are equal.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

internal data class UnfollowEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    private constructor(builder: Builder) : this(
        action = builder.action,
        page = builder.page,
        ctx = builder.ctx,
        objectType = builder.objectType,
        extras = builder.extras,
        args = builder.args,
    )

    /**
     * Each map goes as its own mutable copy, in the order ctx, args, extras.
     */
    override fun submit() {
        RelationLiteTracker
            .track(
                action,
                page,
                objectType,
                ctx.toMutableMap(),
                args.toMutableMap(),
                extras.toMutableMap()
            )
    }

    /**
     * Every field starts empty and can be read inside the module but set only through the methods
     * below, which return the builder so calls can be chained.
     */
    class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            private set
        internal var ctx: Map<String, String> = emptyMap()
            private set
        internal var extras: Map<String, String> = emptyMap()
            private set
        internal var args: Map<String, String> = emptyMap()
            private set

        fun action(action: String) = apply { this.action = action }

        fun page(page: String) = apply { this.page = page }

        fun objectType(value: String) = apply { this.objectType = value }

        fun putCtx(
            key: String,
            value: String,
        ) = apply {
            this.ctx += key to value
        }

        fun putExtras(
            key: String,
            value: String,
        ) = apply {
            this.extras += key to value
        }

        fun putArgs(
            key: String,
            value: String,
        ) = apply {
            // A later pair with the same key replaces the earlier one. A new map is made on each
            // put, so events built earlier are not affected.
            this.args += key to value
        }

        fun build() = UnfollowEvent(this)
    }
}
