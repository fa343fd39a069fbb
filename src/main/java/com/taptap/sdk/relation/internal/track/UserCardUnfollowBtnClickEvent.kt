/*
 * Describes the exposure of a card's unfollow button as tracking data and sends it through
 * RelationTracker. Callers chain Builder setters, call build to get an immutable snapshot, then
 * call submit to hand the values to RelationTracker.track.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

/**
 * 用户卡片取关按钮点击
 */
data class UserCardUnfollowBtnClickEvent internal constructor(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {


    /**
     * Every field starts empty, so anything never set goes out as an empty string or map. Setters
     * return the builder so calls can be chained.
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

        /**
         * Adds a pair by building a new map. A repeated key keeps the last value: putCtx("a","1")
         * then putCtx("a","2") leaves a=2.
         */
        fun putCtx(key: String, value: String) =
            apply { this.ctx = this.ctx + (key to value) }

        fun putExtras(key: String, value: String) =
            apply { this.extras = this.extras + (key to value) }

        fun putArgs(key: String, value: String) =
            apply { this.args = this.args + (key to value) }

        /**
         * May be called more than once. Each event holds the maps as they were at that call, and
         * later puts do not change an event already built.
         */
        fun build(): UserCardUnfollowBtnClickEvent {
            return UserCardUnfollowBtnClickEvent(this)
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
     * The track call takes ctx, args and extras in that order, unlike the constructor. Each map
     * goes as a mutable copy, so the event's own maps stay unchanged.
     */
    override fun submit() {
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }
}
