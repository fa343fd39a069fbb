package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UnfollowDialogExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    /**
     * Copies the builder's current values; later builder calls replace the builder's maps rather
     * than change them, so this event is unaffected.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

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
            ctx = ctx + ((key to value))
        }

        fun putExtras(key: String, value: String) = apply {
            extras = extras + ((key to value))
        }

        fun putArgs(key: String, value: String) = apply {
            // Adding a key already present replaces its value, for example "a" to "1" then "a" to
            // "2" leaves only "a" to "2".
            args = args + ((key to value))
        }

        fun build() = UnfollowDialogExposeEvent(this)
    }

    override fun submit() {
        // Arguments go in the order action, page, objectType, ctx, args, extras, with args before
        // extras unlike the constructor, and each map is copied into a new mutable map.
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
