/*
 * Carries one tracking event from a fluent Builder through an immutable data class to
 * RelationTracker.track; the builder may be reused, and each build captures its state at that
 * moment.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UserCardFollowMessageBtnClickEvent(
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

        // Starts empty and only grows through putCtx, which builds a new map each time; extras and
        // args behave the same way.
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

        // Later values win on duplicate keys: putArgs("id","1") then putArgs("id","2") yields
        // {id=2}.
        fun putArgs(key: String, value: String) = apply {
            this.args = this.args + Pair(key, value)
        }

        fun objectType(value: String) = apply {
            this.objectType = value
        }

        // Does no validation; missing fields keep their empty defaults.
        fun build() = UserCardFollowMessageBtnClickEvent(this)
    }

    override fun submit() {
        // Hands over new mutable copies so the tracker's edits stay out of this event; args is
        // passed before extras.
        RelationTracker.track(
            action, page, objectType,
            ctx.toMutableMap(),
            args.toMutableMap(), extras.toMutableMap()
        )
    }
}
