/*
 * Records one follow-related tracking event and forwards it to RelationLiteTracker only when
 * submit is called. Callers chain Builder setters, call build to copy the builder's current values
 * into this immutable event, then call submit.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class FollowEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String,String>,
) : TrackEvent {
    /**
     * Each put replaces the builder's map with a new one, so puts made after build never reach an
     * event that is already built.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    /**
     * The tracker gets fresh mutable copies, so any change it makes to them leaves this event's
     * maps and equality untouched.
     */
    override fun submit() {
        RelationLiteTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctxMap = ctx.toMutableMap(),
            argsMap = args.toMutableMap(),
            extraMap = extras.toMutableMap()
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

        internal var args: Map<String,String> = emptyMap()
            private set

        fun action(action: String) = apply { this.action = action }
        fun page(page: String) = apply { this.page = page }
        fun objectType(value: String) = apply { objectType = value }
        /**
         * Keys overwrite: putCtx("a", "1") then putCtx("a", "2") leaves ctx as {a=2}.
         */
        fun putCtx(key: String, value: String) = apply { ctx += key to value }
        fun putExtras(key: String, value: String) = apply { extras += key to value }
        fun putArgs(key: String, value: String) = apply { args += key to value }

        fun build(): FollowEvent = FollowEvent(this)
    }
}
