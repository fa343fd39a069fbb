/*
 * Builds an immutable tracking event in steps and sends its six fields to
 * RelationLiteTracker.track on submit. The Builder's setters are private, so values enter only
 * through its chained methods. build passes the whole builder to the private constructor, which
 * reads the current values.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

/**
 * 用户名片页消息按钮的曝光事件
 */
data class UserCardMessageBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    /**
     * Reached only from Builder.build; the builder's maps are shared, not copied.
     */
    private constructor(builder: Builder) : this(
        builder.action,
        builder.page,
        builder.ctx,
        builder.objectType,
        builder.extras,
        builder.args
    )

    override fun submit() {
        // Each map is copied into a new mutable map before the call, and args is passed ahead of
        // extras.
        RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    /**
     * One builder can build several events, and each event keeps the maps that were current at its
     * build call.
     */
    class Builder {
        internal var action: String = ""
            private set
        internal var page: String = ""
            private set
        internal var objectType: String = ""
            private set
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
            objectType = value
            return this
        }

        fun putCtx(key: String, value: String): Builder {
            // The old map is replaced, not mutated; a duplicate key overwrites, e.g. two puts of
            // key "k" keep only the second value.
            ctx = ctx + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            extras = extras + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            args = args + (key to value)
            return this
        }

        fun build(): UserCardMessageBtnExposeEvent {
            return UserCardMessageBtnExposeEvent(this)
        }
    }
}
