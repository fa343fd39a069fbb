/*
 * Holds one exposure event for a user card's invite button and reports it through RelationTracker.
 * Builder setters collect page, action, objectType and three string maps, build snapshots them
 * into this immutable data class, and submit sends them. Unset values go out as empty strings or
 * empty maps.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardInviteBtnExposeEvent(
    /**
     * 事件 ID
     */
    override val action: String,
    /**
     * event 所在的 page 名
     */
    override val page: String,

    /**
     * 上报的业务数据，如主键 id 等
     */
    override val ctx: Map<String, String>,

    /**
     * object 对应的业务
     */
    override val objectType: String,

    /**
     * option
     */
    override val extras: Map<String, String>,

    /**
     * 额外的其他参数
     */
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Copies the builder's six values in the primary constructor's order, starting with action,
     * not page.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    override fun submit() {
        // The maps are passed as ctx, args, then extras, and each one is a fresh mutable copy.
        // Edits made by the tracker never reach this event.
        RelationTracker.track(
            action,
            page,
            objectType,
            ctx.toMutableMap(),
            args.toMutableMap(),
            extras.toMutableMap()
        )
    }

    class Builder {
        /**
         * event 所在的 page 名
         */
        internal var page = ""
            private set

        /**
         * 上报的业务数据，如主键 id 等
         */
        internal var ctx = mapOf<String,String>()
            private set

        /**
         * object 对应的业务
         */
        internal var objectType = ""
            private set

        /**
         * 事件 ID
         */
        internal var action = ""
            private set

        /**
         * option
         */
        internal var extras = mapOf<String,String>()
            private set

        /**
         * 额外的其他参数
         */
        internal var args = mapOf<String,String>()
            private set

        fun putCtx(key: String, value: String) = apply {
            ctx = ctx + (key to value)
        }

        fun putExtras(key: String, value: String) = apply {
            // The builder replaces extras with a new map on each call, so events built earlier
            // keep their own extras. Putting the same key twice keeps only the second value.
            extras = extras + (key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            args = args + (key to value)
        }

        fun page(page: String) = apply { this.page = page }

        fun objectType(value: String) = apply {
            this.objectType = value
        }

        fun action(action: String) = apply { this.action = action }

        /**
         * Can be called more than once; each call returns a separate event that reflects the
         * builder's state at that moment.
         */
        fun build(): UserCardInviteBtnExposeEvent {
            return UserCardInviteBtnExposeEvent(this)
        }
    }
}
