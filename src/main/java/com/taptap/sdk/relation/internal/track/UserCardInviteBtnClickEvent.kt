/*
 * Holds one click event on a user card's invite button as six fixed values and sends them to
 * RelationTracker. Builder gathers the values, build passes the builder to the private
 * constructor, and submit forwards what was stored. Any value never set stays an empty string or
 * an empty map.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardInviteBtnClickEvent(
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
     * Reads the builder's values once, so later calls on the same builder leave an event already
     * built unchanged.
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
        // The tracker gets args before extras, unlike the constructor's order. Each map is sent as
        // a new mutable copy, so the tracker cannot change this event's maps.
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
            // Map plus makes a new map instead of changing the old one. A repeated key keeps the
            // last value: putCtx("id","1") then putCtx("id","2") leaves id = 2.
            ctx = ctx + (key to value)
        }

        fun putExtras(key: String, value: String) = apply {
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

        fun build(): UserCardInviteBtnClickEvent {
            return UserCardInviteBtnClickEvent(this)
        }
    }
}
