/*
 * Models a tracking event for a click on the search input, stored as immutable fields and reported
 * through RelationLiteTracker. Callers fill a Builder with chained calls, call build to capture
 * its current values in the data class, then call submit to forward those values to the tracker.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class SearchInputClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Takes the builder's current map references. The builder only ever replaces its maps and
     * never mutates them, so later builder calls cannot change this event.
     */
    private constructor(builder: Builder) : this(
        action = builder.action,
        page = builder.page,
        ctx = builder.ctx,
        objectType = builder.objectType,
        extras = builder.extras,
        args = builder.args,
    )

    /**
     * Each call gives the tracker new mutable copies of the three maps. Whatever the tracker does
     * to them never reaches this event, so submit can be repeated with the same data.
     */
    override fun submit() {
        RelationLiteTracker.track(
            action = action,
            page = page,
            objectType = objectType,
            ctxMap = ctx.toMutableMap(),
            argsMap = args.toMutableMap(),
            extraMap = extras.toMutableMap(),
        )
    }

    class Builder {
        internal var action = ""
            private set

        internal var page = ""
            private set

        internal var objectType = ""
            private set

        /**
         * Starts empty. Any string left unset stays "" because build checks nothing.
         */
        internal var ctx: Map<String, String> = emptyMap()
            private set

        internal var extras: Map<String, String> = emptyMap()
            private set

        internal var args: Map<String, String> = emptyMap()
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
            this.objectType = value
            return this
        }

        /**
         * Using += on a read-only map var builds a new map and reassigns it. A repeated key keeps
         * the last value: putCtx("a","1") then putCtx("a","2") leaves a=2.
         */
        fun putCtx(key: String, value: String): Builder {
            this.ctx += key to value
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            this.extras += key to value
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            this.args += key to value
            return this
        }

        fun build(): SearchInputClickEvent {
            return SearchInputClickEvent(this)
        }
    }
}
