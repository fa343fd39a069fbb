/*
 * Gathers tracking fields through a fluent Builder, freezes them into an immutable data class and
 * hands them to RelationLiteTracker.track when submit runs. A caller chains action, page,
 * objectType and the put methods, then calls build. Any field left unset stays an empty string or
 * an empty map.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

/**
 * 用户名片页邀请按钮的曝光事件
 */
data class UserCardInviteBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {

    /**
     * Copies each builder value as it stands when build is called.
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
        // toMutableMap gives track fresh copies, so it cannot change this event's maps; args is
        // passed before extras.
        RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
    }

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
            // Map plus returns a new map, so an event built earlier keeps its own snapshot; a
            // repeated key keeps the last value, e.g. putCtx("a","1") then putCtx("a","2") leaves
            // a=2.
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

        fun build(): UserCardInviteBtnExposeEvent {
            return UserCardInviteBtnExposeEvent(this)
        }
    }
}
