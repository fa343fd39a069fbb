/*
 * Describes one tracking event for a click on the unfollow dialog's confirm button. The Builder
 * collects the action, page, object type and three string maps, build passes the builder to the
 * private constructor, and submit forwards the values to RelationTracker.track. Nothing is
 * checked, so a field left unset is sent as an empty string or empty map.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UnfollowDialogConfirmBtnClickEvent(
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

    class Builder {
        // Setters are private, so only the builder methods below change these values; unset fields
        // keep these empty defaults.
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

        fun action(action: String) = apply {
            this.action = action
        }

        fun page(page: String) = apply {
            this.page = page
        }

        fun objectType(value: String) = apply {
            this.objectType = value
        }

        fun putCtx(key: String, value: String) = apply {
            // Plus returns a new map, so a repeated key keeps its last value and events already
            // built keep their own maps.
            ctx = ctx + ((key to value))
        }

        fun putExtras(key: String, value: String) = apply {
            extras = extras + ((key to value))
        }

        fun putArgs(key: String, value: String) = apply {
            args = args + ((key to value))
        }

        fun build() = UnfollowDialogConfirmBtnClickEvent(this)
    }

    override fun submit() {
        RelationTracker.track(
            action,
            page,
            objectType,
            ctx.toMutableMap(),
            args.toMutableMap(),
            extras.toMutableMap()
        )
    }

}
