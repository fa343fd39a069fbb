/*
 * Reports a successful invite send as a tracking event. Calls flow from the Builder setters to
 * build, then the private constructor, then submit, which hands the values to
 * RelationTracker.track. Nothing is sent until submit is called. Unset fields keep their defaults,
 * including empty maps.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class InvitePlaySendBtnSendSuccessEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    /**
     * 用户点击发送邀请按钮，发送成功
     */
    override fun submit() {
        // track receives fresh mutable copies of the three maps, so the event's own maps are the
        // same after the call as before.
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

        fun putCtx(key: String, value: String): Builder {
            this.ctx = this.ctx + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            this.extras = this.extras + (key to value)
            return this
        }

        /**
         * Keys are unique: putArgs("k","x") followed by putArgs("k","y") leaves args as {k=y}, and
         * every call swaps in a new map.
         */
        fun putArgs(key: String, value: String): Builder {
            this.args = this.args + (key to value)
            return this
        }

        /**
         * Each call makes a separate event from the current state, so later setter calls on this
         * Builder do not alter events already built.
         */
        fun build(): InvitePlaySendBtnSendSuccessEvent {
            return InvitePlaySendBtnSendSuccessEvent(this)
        }
    }
}
