/*
 * Builds and sends the tracking record for a successful invite-message send, with the same shape
 * and flow as the follow and failed-send events. Builder setters accumulate values, build
 * snapshots them through the private constructor, and submit forwards copies of them to
 * RelationLiteTracker.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class InviteMessageSendSuccessEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String,String>,
) : TrackEvent {
    /**
     * Builder.build is the only caller. The builder's internal getters let this constructor read
     * values whose setters stay private.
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
     * This passes mutable copies rather than the event's own maps, so the built record stays fixed
     * after it is sent.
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
        fun putCtx(key: String, value: String) = apply { ctx += key to value }
        fun putExtras(key: String, value: String) = apply { extras += key to value }
        /**
         * Each call makes a new map: putArgs("id", "7") on empty args gives {id=7}, and a later
         * putArgs("id", "8") gives {id=8}.
         */
        fun putArgs(key: String, value: String) = apply { args += key to value }

        fun build(): InviteMessageSendSuccessEvent = InviteMessageSendSuccessEvent(this)
    }
}
