/*
 * Holds one tracking event with an action, page, object type and three string maps, assembled
 * through the nested Builder and sent by submit. Callers chain Builder calls, then call build,
 * which copies the builder's current values into a new event through the private constructor, then
 * call submit, which forwards them to RelationTracker.track.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class FriendsApplyFollowBtnExposeEvent(override val action: String,
                                                     override val page: String,
                                                     override val ctx: Map<String, String>,
                                                     override val objectType: String,
                                                     override val extras: Map<String, String>,
                                                     override val args: Map<String, String>) : TrackEvent {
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
         * plus yields a new map each time, so an event already built keeps its own ctx; reusing a
         * key overwrites, e.g. putCtx("k","1") then putCtx("k","2") leaves k=2.
         */
        fun putCtx(key: String, value: String) = apply {  this.ctx = this.ctx.plus(Pair(key, value)) }
        fun objectType(value: String) = apply { this.objectType = value }
        fun putExtras(key: String, value: String) = apply {
            this.extras = this.extras.plus(Pair(key, value))
        }
        fun putArgs(key: String, value: String) = apply {
            this.args = this.args.plus(Pair(key, value))
        }
        fun build() = FriendsApplyFollowBtnExposeEvent(this)
    }
    private constructor(builder: Builder) : this(action = builder.action,
            page = builder.page,
            ctx = builder.ctx,
            objectType = builder.objectType,
            extras = builder.extras,
            args = builder.args)

    /**
     * Each map goes out as a fresh mutable copy, so changes the tracker makes to it leave this
     * event's fields untouched.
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
