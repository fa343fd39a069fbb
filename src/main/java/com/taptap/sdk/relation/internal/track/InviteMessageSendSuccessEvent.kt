/*
 * Records a successful invite message send as one tracking event with an action, page, object type
 * and three string maps. Values are gathered on the nested Builder, frozen into an event by build
 * through the private constructor, and sent by submit to RelationTracker.track; being a data
 * class, two events with equal fields compare equal.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class InviteMessageSendSuccessEvent(override val action: String,
                                                  override val page: String,
                                                  override val ctx: Map<String, String>,
                                                  override val objectType: String,
                                                  override val extras: Map<String, String>,
                                                  override val args: Map<String, String>
) : TrackEvent {
    internal class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var extras: Map<String, String> = mapOf()
            private set
        internal var args: Map<String, String> = mapOf()
            private set

        fun action(action: String) = apply { this.action = action }
        fun page(page: String) = apply { this.page = page }
        /**
         * Each put returns this builder for chaining and swaps in a new map from plus, so for a
         * duplicate key the last value given is kept.
         */
        fun putCtx(key: String, value: String) = apply { this.ctx = this.ctx.plus(Pair(key, value)) }
        fun objectType(value: String) = apply { this.objectType = value }
        fun putExtras(key: String, value: String) = apply {
            this.extras = this.extras.plus(Pair(key, value))
        }
        fun putArgs(key: String, value: String) = apply {
            this.args = this.args.plus(Pair(key, value))
        }

        fun build() = InviteMessageSendSuccessEvent(this)
    }

    private constructor(builder: Builder) : this(action = builder.action,
            page = builder.page,
            ctx = builder.ctx,
            objectType = builder.objectType,
            extras = builder.extras,
            args = builder.args)

    /**
     * Every map is copied into a fresh mutable map before the call, so the tracker never receives
     * this event's own map instances.
     */
    override fun submit() {
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap()
        )
    }
}
