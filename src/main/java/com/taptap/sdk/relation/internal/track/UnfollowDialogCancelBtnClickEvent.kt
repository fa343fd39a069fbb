/*
 * Captures a click on the cancel button of the unfollow dialog as an immutable tracking event for
 * RelationTracker. A Builder collects action, page, object type and three string maps through
 * chained calls; build then creates the event through the private constructor. The public primary
 * constructor skips the builder. submit forwards the stored values and can be repeated.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class UnfollowDialogCancelBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {

    /**
     * Builder for creating instances of [UnfollowDialogCancelBtnClickEvent].
     */
    class Builder {
        /**
         * Every field has an empty default and build checks nothing, so a builder used without
         * setters gives an event made of empty strings and empty maps.
         */
        private var actionValue: String = ""
        private var pageValue: String = ""
        private var ctxValue: Map<String, String> = emptyMap()
        private var objectTypeValue: String = ""
        private var extrasValue: Map<String, String> = emptyMap()
        private var argsValue: Map<String, String> = emptyMap()

        internal val action: String
            get() = actionValue

        internal val page: String
            get() = pageValue

        internal val ctx: Map<String, String>
            get() = ctxValue

        internal val objectType: String
            get() = objectTypeValue

        internal val extras: Map<String, String>
            get() = extrasValue

        internal val args: Map<String, String>
            get() = argsValue

        fun action(action: String): Builder {
            this.actionValue = action
            return this
        }

        fun page(page: String): Builder {
            this.pageValue = page
            return this
        }

        fun objectType(value: String): Builder {
            this.objectTypeValue = value
            return this
        }

        /**
         * Each put returns the same builder for chaining but stores a new map, so events built
         * earlier are unaffected; putting the same key twice keeps only the second value.
         */
        fun putCtx(key: String, value: String): Builder {
            this.ctxValue = this.ctxValue + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            this.extrasValue = this.extrasValue + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            this.argsValue = this.argsValue + (key to value)
            return this
        }

        /**
         * Builds and returns a [UnfollowDialogCancelBtnClickEvent] instance.
         *
         * @return A [UnfollowDialogCancelBtnClickEvent] instance.
         */
        fun build(): UnfollowDialogCancelBtnClickEvent {
            return UnfollowDialogCancelBtnClickEvent(this)
        }
    }

    /**
     * Takes a snapshot of the builder's current values through its internal getters.
     */
    private constructor(b: Builder) : this(
        b.action,
        b.page,
        b.ctx,
        b.objectType,
        b.extras,
        b.args
    )

    override fun submit() {
        // The tracker receives args before extras, in the opposite order to the constructor, and
        // gets each map as a new mutable copy so this event's maps stay as built.
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }
}
