package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UnfollowEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    /**
     * Private, so instances come from the Builder or the public primary constructor.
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
            // Each call builds a new map instead of changing the old one; a repeated key
            // overwrites its earlier value.
            ctx = ctx + ((key to value))
        }

        fun putExtras(key: String, value: String) = apply {
            extras = extras + ((key to value))
        }

        fun putArgs(key: String, value: String) = apply {
            args = args + ((key to value))
        }

        fun build() = UnfollowEvent(this)
    }

    override fun submit() {
        // toMutableMap gives the tracker fresh copies, so whatever it does to them leaves this
        // event's maps as they were.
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
