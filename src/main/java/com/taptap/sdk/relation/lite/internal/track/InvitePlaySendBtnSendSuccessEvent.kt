/*
 * Gathers an event's fields on a Builder, fixes them with build into an immutable data class
 * instance, and delivers them through submit to RelationLiteTracker. Because the instance never
 * changes, repeated submit calls pass the same values each time.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class InvitePlaySendBtnSendSuccessEvent(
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

    /**
     * The maps are copied with toMutableMap, so any change the tracker makes to them never reaches
     * this event's fields.
     */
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

        /**
         * Each setter returns the same Builder via apply, so calls chain and a later call
         * overwrites an earlier value.
         */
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
            args = args + (key to value)
        }

        /**
         * The Builder can keep being used after build, and later puts leave an already built event
         * untouched because each put creates a new map.
         */
        fun build() = InvitePlaySendBtnSendSuccessEvent(this)
    }
}
