/*
 * Carries one analytics event to RelationLiteTracker. A caller chains Builder setters, calls build
 * to freeze the values into this immutable data class, then calls submit, which passes every field
 * to the tracker along with fresh mutable copies of the three maps.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class InvitePlaySendBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

    override fun submit() {
        // Arguments go in the order action, page, objectType, ctx, args, extras, which differs
        // from the declared field order.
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
            // Adding a pair yields a new map, and putting an existing key again replaces its
            // value, so the last put wins.
            ctx = ctx + (key to value)
        }

        fun objectType(value: String) = apply { objectType = value }
        fun putExtras(key: String, value: String) = apply {
            extras = extras + (key to value)
        }

        fun putArgs(key: String, value: String) = apply {
            args = args + (key to value)
        }

        /**
         * No field is checked, so any field never set goes out as an empty string or an empty map.
         */
        fun build() = InvitePlaySendBtnClickEvent(this)
    }
}
