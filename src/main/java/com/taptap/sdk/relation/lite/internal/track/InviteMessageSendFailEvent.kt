/*
 * Describes a failed invite-message send as a tracking event and passes it to RelationLiteTracker
 * on submit. A Builder gathers action, page, object type and three string maps, and build
 * snapshots them into this data class. Each call to submit calls track again, so the same record
 * is sent once per call.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class InviteMessageSendFailEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String,String>,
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
     * Each map is copied with toMutableMap before the call, so the tracker never holds this
     * event's own maps.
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

    /**
     * build accepts fields that were never set, and they stay an empty string or an empty map.
     */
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
        fun putCtx(key: String, value: String) = apply { ctx += key to value }
        fun putExtras(key: String, value: String) = apply { extras += key to value }
        /**
         * A duplicate key replaces the earlier value rather than adding a second entry.
         */
        fun putArgs(key: String, value: String) = apply { args += key to value }

        fun build(): InviteMessageSendFailEvent = InviteMessageSendFailEvent(this)
    }
}
