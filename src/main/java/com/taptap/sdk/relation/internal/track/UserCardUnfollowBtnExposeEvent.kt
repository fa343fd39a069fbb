/*
 * Describes a card's unfollow button click as tracking data and sends it through RelationTracker.
 * A chained Builder collects action, page, objectType and three string maps. build copies them
 * through the private constructor, and submit passes them on.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

/**
 * 用户卡片取关按钮曝光
 */
data class UserCardUnfollowBtnExposeEvent internal constructor(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {


    /**
     * Defaults are empty strings and maps. The setters are private, so values change only through
     * the chained methods below.
     */
    class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var ctx: Map<String, String> = emptyMap()
            private set
        internal var objectType: String = ""
            private set
        internal var extras: Map<String, String> = emptyMap()
            private set
        internal var args: Map<String, String> = emptyMap()
            private set

        fun action(action: String) = apply { this.action = action }

        fun page(page: String) = apply { this.page = page }

        fun objectType(value: String) = apply { this.objectType = value }

        fun putCtx(key: String, value: String) =
            apply { this.ctx = this.ctx + (key to value) }

        /**
         * Each put replaces the map with a new one that includes the pair. If the key already
         * exists, the newer value overwrites it.
         */
        fun putExtras(key: String, value: String) =
            apply { this.extras = this.extras + (key to value) }

        fun putArgs(key: String, value: String) =
            apply { this.args = this.args + (key to value) }

        /**
         * Events built from the same builder at different times each keep their own maps, because
         * later puts create new maps instead of changing shared ones.
         */
        fun build(): UserCardUnfollowBtnExposeEvent {
            return UserCardUnfollowBtnExposeEvent(this)
        }
    }

    private constructor(
        builder: Builder
    ) : this(
        action = builder.action,
        page = builder.page,
        ctx = builder.ctx,
        objectType = builder.objectType,
        extras = builder.extras,
        args = builder.args,
    )

    /**
     * The order is action, page, objectType, ctx, args, extras. Because each map is sent as a
     * fresh mutable copy, the tracker cannot change what this event holds.
     */
    override fun submit() {
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }
}
