/*
 * Represents one search-input click as an immutable tracking event and sends it to
 * RelationTracker. Callers either pass all six values to the primary constructor, or chain Builder
 * setters and then call build, which passes the builder's current values through the private
 * constructor. Once built, the event's values never change, and submit can be called any number of
 * times.
 */
package com.taptap.sdk.relation.internal.track

import com.taptap.sdk.relation.internal.RelationTracker

data class SearchInputClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {

    /**
     * Builder for creating instances of [SearchInputClickEvent].
     */
    class Builder {
        /**
         * Unset values keep these defaults because build does no checks, so an event built without
         * calling action or page carries empty strings.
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
         * Each put makes a new map instead of editing the old one, so an event that was already
         * built keeps its earlier map; a repeated key overwrites, e.g. putCtx("a","1") then
         * putCtx("a","2") leaves ctx as {a=2}.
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
         * Builds and returns a [SearchInputClickEvent] instance.
         *
         * @return A [SearchInputClickEvent] instance.
         */
        fun build(): SearchInputClickEvent {
            return SearchInputClickEvent(this)
        }
    }

    private constructor(b: Builder) : this(
        b.action,
        b.page,
        b.ctx,
        b.objectType,
        b.extras,
        b.args
    )

    /**
     * The tracker takes args before extras, which is the reverse of the constructor order; each
     * map is passed as a new mutable copy, so changes made through it cannot reach this event's
     * own maps.
     */
    override fun submit() {
        RelationTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }
}
