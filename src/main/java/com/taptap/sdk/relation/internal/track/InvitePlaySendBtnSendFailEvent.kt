/*
 * Describes a failed send after the invite button is pressed, as a tracking event built in two
 * stages. The fluent Builder gathers the action, page, object type and the ctx, extras and args
 * maps, and submit passes them on to RelationTracker.track. Because it is a data class, two events
 * with the same six values are equal.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class InvitePlaySendBtnSendFailEvent(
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
     * 用户点击发送邀请按钮，发送失败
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

    class Builder {

        /**
         * Setters are private, so these values change only through the fluent methods below, while
         * the internal getters let the private constructor read them.
         */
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
         * Returns the same Builder for chaining; earlier maps, including those already held by
         * built events, stay as they were because plus makes a new map.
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

        fun build(): InvitePlaySendBtnSendFailEvent {
            return InvitePlaySendBtnSendFailEvent(this)
        }
    }
}
