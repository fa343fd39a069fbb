/*
 * Describes the tracking event for the cancel button in the unfollow dialog, reported through
 * RelationLiteTracker. A Builder gathers action, page, object type and three string maps through
 * chained calls. build fixes them in this immutable data class, and submit passes them to the
 * tracker.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UnfollowDialogCancelBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>,
) : TrackEvent {
    /**
     * Reads the builder's fields once. Since the builder reassigns rather than edits its maps, the
     * event keeps a stable snapshot.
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
     * Sends fresh mutable copies of ctx, args and extras, so the tracker never holds this event's
     * own maps.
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
        /**
         * Defaults to "". The setter is private, so only action() changes it, and build does not
         * require it to be set.
         */
        internal var action = ""
            private set

        internal var page = ""
            private set

        internal var objectType = ""
            private set

        /**
         * Stays an empty map until putCtx is called. Each put replaces this reference with a
         * larger map.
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
         * With args holding k=x, putArgs("k","y") assigns a new map where k=y. The older map,
         * which an already built event may hold, keeps k=x.
         */
        fun putArgs(key: String, value: String): Builder {
            this.args += key to value
            return this
        }

        /**
         * Builds through the private constructor. Calling it twice yields two events with equal
         * content.
         */
        fun build(): UnfollowDialogCancelBtnClickEvent {
            return UnfollowDialogCancelBtnClickEvent(this)
        }
    }
}
