/*
 * Builds one tracking event with a fluent Builder, freezes it into an immutable data class, and
 * forwards it to RelationTracker.track on submit; nothing is sent until submit is called.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardFollowBtnClickEvent(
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
        builder.args,
    )

    class Builder {
        internal var action: String = ""
            private set

        internal var page: String = ""
            private set

        internal var objectType: String = ""
            private set

        // Each put swaps in a new map instead of mutating the old one, so an already built event
        // keeps its own maps; a repeated key overwrites, e.g. putCtx("a","1") then putCtx("a","2")
        // gives {a=2}.
        internal var ctx: Map<String, String> = mapOf()
            private set

        internal var extras: Map<String, String> = mapOf()
            private set

        internal var args: Map<String, String> = mapOf()
            private set

        fun action(action: String) = apply {
            this.action = action
        }

        fun page(page: String) = apply {
            this.page = page
        }

        fun putCtx(key: String, value: String) = apply {
            this.ctx = this.ctx + Pair(key, value)
        }

        fun putExtras(key: String, value: String) = apply {
            this.extras = this.extras + Pair(key, value)
        }

        fun putArgs(key: String, value: String) = apply {
            this.args = this.args + Pair(key, value)
        }

        fun objectType(value: String) = apply {
            this.objectType = value
        }

        // No validation: fields never set stay an empty string or an empty map.
        fun build() = UserCardFollowBtnClickEvent(this)
    }

    override fun submit() {
        // Sends fresh mutable copies so the tracker cannot change this event's maps; args goes
        // before extras in this call.
        RelationTracker.track(
            action, page, objectType,
            ctx.toMutableMap(),
            args.toMutableMap(), extras.toMutableMap()
        )
    }
}
