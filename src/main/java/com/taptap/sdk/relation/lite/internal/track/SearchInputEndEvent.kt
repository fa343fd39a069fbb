/*
 * Holds the tracking event sent when search input ends, as a data class filled from its Builder
 * and reported through RelationLiteTracker. Values flow from the chained setters into build, which
 * fixes them in the event, and then into submit, which passes them to the tracker.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class SearchInputEndEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Copies each builder field into the primary constructor. It is private, so build is the only
     * way to reach it from a Builder.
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
     * toMutableMap makes fresh copies here, so the stored ctx, args and extras stay untouched by
     * the tracker.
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
         * Like extras and args, this map only gains entries through its put method. It is never
         * cleared, so a reused builder keeps earlier keys.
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

        fun putCtx(key: String, value: String): Builder {
            this.ctx += key to value
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            this.extras += key to value
            return this
        }

        /**
         * The plus operator yields a new map with the pair added. A second call with the same key
         * overwrites the first value.
         */
        fun putArgs(key: String, value: String): Builder {
            this.args += key to value
            return this
        }

        /**
         * Can be called more than once. Each event keeps the maps as they stood at that moment,
         * because later puts assign new maps.
         */
        fun build(): SearchInputEndEvent {
            return SearchInputEndEvent(this)
        }
    }
}
