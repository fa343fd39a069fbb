/*
 * Carries one exposure event for a user card's message button and passes it to RelationTracker.
 * Values go into Builder, build turns them into this data class, and submit reports them. The flow
 * and field handling match the other card button events. Fields never set are sent as empty
 * strings or maps.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardMessageBtnExposeEvent(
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
     * The only way Builder creates an event. It reads the builder's internal getters, which only
     * Builder's own methods can change.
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
        // Argument order here is action, page, objectType, ctx, args, extras, so args comes before
        // extras. Each map is copied with toMutableMap before it is handed over.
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
            extras = extras + (key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            // A new map replaces args each time. For example, putArgs("a","1") then
            // putArgs("a","2") leaves one entry, a = 2.
            args = args + (key to value)
        }

        fun page(page: String) = apply { this.page = page }

        fun objectType(value: String) = apply {
            this.objectType = value
        }

        fun action(action: String) = apply { this.action = action }

        /**
         * Later puts on this builder do not touch the event returned here.
         */
        fun build(): UserCardMessageBtnExposeEvent {
            return UserCardMessageBtnExposeEvent(this)
        }
    }
}
