/*
 * Records a click on the send-invite button as a tracking event. A Builder collects the action,
 * page, object type and three string maps. build hands them to the private constructor, and submit
 * forwards them to RelationTracker.track. Fields never set keep their defaults, and each build
 * copies the Builder's current values, so one Builder can produce several events.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class InvitePlaySendBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    /**
     * Reads the Builder's internal getters; the maps received here are never changed afterwards,
     * because the put methods replace a map rather than modify it.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    /**
     * 用户点击发送邀请按钮
     */
    override fun submit() {
        // Each map is copied with toMutableMap, so anything track does to its arguments leaves
        // this event's own maps, and its equality, untouched.
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap()
        )
    }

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

        /**
         * Adding builds a new map, and a repeated key keeps the last value, e.g. putCtx("a","1")
         * then putCtx("a","2") gives {a=2}.
         */
        fun putCtx(key: String, value: String): Builder {
            this.ctx = this.ctx + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            this.extras = this.extras + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            this.args = this.args + (key to value)
            return this
        }

        fun build(): InvitePlaySendBtnClickEvent {
            return InvitePlaySendBtnClickEvent(this)
        }
    }
}
