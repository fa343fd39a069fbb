/*
 * Carries the fields of one tracking event and forwards them to RelationTracker. The private
 * constructor means instances come from Builder.build(), which reads the builder's fields, or from
 * the public primary constructor. submit() reports the event each time it is called. The data
 * class gives value equality, so two events built from the same inputs compare equal.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class NotificationFollowMessageClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    private constructor(builder: Builder) : this(
        builder.action, builder.page, builder.ctx,
        builder.objectType, builder.extras, builder.args
    )

    override fun submit() {
        // Each map is copied into a new mutable map before the call. The tracker can edit its
        // arguments without affecting this event or any other event built from the same builder.
        RelationTracker.track(
            action, page, objectType, ctx.toMutableMap(),
            args.toMutableMap(), extras.toMutableMap()
        )
    }

    class Builder {
        /**
         * Fields that are never set are sent as empty strings or empty maps. build() does no
         * validation, so an event with a blank action is still built and submitted.
         */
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

        fun action(action: String): Builder {
            this.action = action
            return this
        }

        fun page(page: String): Builder {
            this.page = page
            return this
        }

        fun objectType(value: String): Builder {
            objectType = value
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            ctx = ctx + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            extras = extras + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            // Each put replaces the map reference instead of mutating it. Because of this, maps
            // handed to earlier events stay unchanged when the builder is reused.
            args = args + (key to value)
            return this
        }

        fun build() = NotificationFollowMessageClickEvent(this)
    }
}
