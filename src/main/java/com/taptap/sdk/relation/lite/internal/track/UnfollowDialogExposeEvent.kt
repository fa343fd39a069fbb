/*
 * Packs an action, page, object type and three string maps into one event and sends them to
 * RelationLiteTracker on submit. Values are gathered in the nested Builder, whose setters are
 * private to it, then copied once into this data class. Nothing is checked, so blank strings are
 * passed on as they are.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

internal data class UnfollowDialogExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Only Builder reaches this, through build. It takes the builder's current references, so
     * calling build again after more put calls yields a second, larger event.
     */
    private constructor(builder: Builder) : this(
        action = builder.action,
        page = builder.page,
        ctx = builder.ctx,
        objectType = builder.objectType,
        extras = builder.extras,
        args = builder.args,
    )

    /**
     * The maps are copied before the call, so the event's own maps are never changed by it. Extras
     * goes last, after args.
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
            // Each put swaps in a new map holding one more pair; putting key "k" twice, first with
            // "1" then with "2", leaves only "k" to "2".
            this.args += key to value
        }

        fun build() = UnfollowDialogExposeEvent(this)
    }
}
