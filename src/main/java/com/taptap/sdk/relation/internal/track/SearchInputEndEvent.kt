/*
 * Models the end of search input as an immutable tracking event that RelationTracker receives.
 * Values reach the event through the public primary constructor or through Builder, whose chained
 * setters collect the values until build passes them on through the private constructor. submit
 * sends the same values each time it is called and leaves the event unchanged.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class SearchInputEndEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {

    /**
     * Builder for creating instances of [SearchInputEndEvent].
     */
    class Builder {
        private var actionValue: String = ""
        private var pageValue: String = ""
        private var ctxValue: Map<String, String> = emptyMap()
        private var objectTypeValue: String = ""
        private var extrasValue: Map<String, String> = emptyMap()
        /**
         * The maps start empty and are replaced rather than mutated, so the builder never shares
         * one mutable map with the events it has built.
         */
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

        fun putCtx(key: String, value: String): Builder {
            this.ctxValue = this.ctxValue + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            this.extrasValue = this.extrasValue + (key to value)
            return this
        }

        /**
         * Adding a key that is already present overwrites it, e.g. putArgs("q","x") then
         * putArgs("q","y") gives {q=y}.
         */
        fun putArgs(key: String, value: String): Builder {
            this.argsValue = this.argsValue + (key to value)
            return this
        }

        /**
         * Builds and returns a [SearchInputEndEvent] instance.
         *
         * @return A [SearchInputEndEvent] instance.
         */
        fun build(): SearchInputEndEvent {
            return SearchInputEndEvent(this)
        }
    }

    /**
     * Reads the builder through its internal getters; because put calls swap in new maps, builder
     * calls made after build never reach this event.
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
        // Arguments go to the tracker as action, page, objectType, ctx, args, extras; the mutable
        // copies let the receiver change them without touching this event.
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }
}
