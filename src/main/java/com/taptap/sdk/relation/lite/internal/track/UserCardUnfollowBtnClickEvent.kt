/*
 * Accumulates action, page, object type and three string maps in a Builder, then turns them into a
 * data class whose submit forwards everything to RelationLiteTracker.track. Call build only after
 * every field is set, since later builder calls do not reach an event already built. Because it is
 * a data class, two events with equal fields compare equal.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

/**
 * 用户名片页取消关注按钮的点击事件
 */
data class UserCardUnfollowBtnClickEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    /**
     * Takes the builder's fields in primary-constructor order: action, page, ctx, objectType,
     * extras, args.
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
        // track receives mutable copies of ctx, args and extras, in that order, so the stored maps
        // stay read-only.
        RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

    /**
     * Fields default to empty values, and their setters are private to the class, so only the
     * chained methods below change them.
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
            ctx = ctx + (key to value)
            return this
        }

        fun putExtras(key: String, value: String): Builder {
            extras = extras + (key to value)
            return this
        }

        fun putArgs(key: String, value: String): Builder {
            // Adding a pair builds a new map, and a key put twice keeps the later value.
            args = args + (key to value)
            return this
        }

        fun build(): UserCardUnfollowBtnClickEvent {
            return UserCardUnfollowBtnClickEvent(this)
        }
    }
}
