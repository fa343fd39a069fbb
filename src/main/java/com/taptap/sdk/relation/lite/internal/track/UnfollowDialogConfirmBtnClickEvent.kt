/*
 * Describes one tracking event for the unfollow dialog's confirm button and hands it to
 * RelationLiteTracker. A caller chains Builder setters, calls build to freeze the values into this
 * immutable data class, then calls submit. Any field never set stays an empty string or an empty
 * map.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

internal data class UnfollowDialogConfirmBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    private constructor(builder: Builder) : this(
        action = builder.action,
        page = builder.page,
        ctx = builder.ctx,
        objectType = builder.objectType,
        extras = builder.extras,
        args = builder.args,
    )

    /**
     * Passes fresh mutable copies of the three maps, so the tracker can alter them without
     * touching this event. The order is ctx, args, then extras, not the constructor's order.
     */
    override fun submit() {
        RelationLiteTracker
            .track(
                action,
                page,
                objectType,
                ctx.toMutableMap(),
                args.toMutableMap(),
                extras.toMutableMap()
            )
    }

    class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            private set
        internal var ctx: Map<String, String> = emptyMap()
            private set
        internal var extras: Map<String, String> = emptyMap()
            private set
        internal var args: Map<String, String> = emptyMap()
            private set

        fun action(action: String) = apply { this.action = action }

        fun page(page: String) = apply { this.page = page }

        fun objectType(value: String) = apply { this.objectType = value }

        fun putCtx(
            key: String,
            value: String,
        ) = apply {
            // Plus returns a new map, so a repeated key keeps only its last value, and events
            // already built keep their old map.
            this.ctx += key to value
        }

        fun putExtras(
            key: String,
            value: String,
        ) = apply {
            this.extras += key to value
        }

        fun putArgs(
            key: String,
            value: String,
        ) = apply {
            this.args += key to value
        }

        fun build() = UnfollowDialogConfirmBtnClickEvent(this)
    }
}
