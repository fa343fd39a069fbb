/*
 * Records that a chat message notification was shown and passes the record to RelationTracker.
 * Values are gathered on the nested Builder, whose setters can be chained because each returns the
 * same builder. build copies them into an immutable data class, and submit forwards that data. The
 * event is only tracked when submit is called, and calling submit twice tracks it twice.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

internal data class NotificationChatMessageExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
): TrackEvent {

    /**
     * The builder's fields can be read here because they are internal, but only the builder's own
     * methods can set them. A builder can be reused, and each build captures only what was set up
     * to that point.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args,
    )

    override fun submit() {
        // Copies the three maps with toMutableMap before handing them on, so the event's stored
        // maps stay untouched.
        RelationTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctx = ctx.toMutableMap(),
            args = args.toMutableMap(),
            extras = extras.toMutableMap(),
        )
    }

    class Builder {
        /**
         * Defaults are empty strings and empty maps, so an event built straight away carries blank
         * fields.
         */
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var ctx: Map<String, String> = mapOf()
            private set
        internal var objectType: String = ""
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

        fun putCtx(key: String, value: String): Builder {
            this.ctx = this.ctx + (key to value)
            return this
        }

        fun objectType(value: String): Builder {
            this.objectType = value
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            // The + operator makes a new map containing the old entries plus this pair. If the key
            // is already there, the new value wins.
            this.extras = this.extras + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            this.args = this.args + (key to value)
            return this
        }

        fun build(): NotificationChatMessageExposeEvent {
            return NotificationChatMessageExposeEvent(this)
        }
    }
}
