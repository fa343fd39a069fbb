/*
 * Describes an event record for RelationLiteTracker that is built in steps and then sent. Builder
 * accumulates strings and key-value maps, build copies its current values into this data class
 * through the private constructor, and submit forwards them with each map turned into a new
 * mutable map.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class InvitePlaySendBtnSendFailEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Reads the Builder's internal fields, whose setters are private to Builder, so values change
     * only through its fluent methods.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

    override fun submit() {
        RelationLiteTracker.track(
            action,
            page,
            objectType,
            ctx.toMutableMap(),
            args.toMutableMap(),
            extras.toMutableMap(),
        )
    }

    class Builder {
        /**
         * Every default is empty, so an event built without calling action carries an empty action
         * string.
         */
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var objectType: String = ""
            private set
        internal var extras: Map<String, String> = mapOf()
            private set
        internal var args: Map<String, String> = mapOf()
            private set

        fun action(action: String) = apply { this.action = action }
        fun page(page: String) = apply { this.page = page }
        fun putCtx(key: String, value: String) = apply {
            ctx = ctx + (key to value)
        }

        fun objectType(value: String) = apply { objectType = value }
        fun putExtras(key: String, value: String) = apply {
            extras = extras + (key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            // Each put replaces args with a copy plus the pair, so putArgs("k", "a") followed by
            // putArgs("k", "b") leaves k mapped to b.
            args = args + (key to value)
        }

        fun build() = InvitePlaySendBtnSendFailEvent(this)
    }
}
