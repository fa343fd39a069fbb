/*
 * Describes the exposure event for the unfollow button on a user card and sends it to
 * RelationLiteTracker. Callers fill a Builder, call build(), then call submit(). Builder fields
 * default to empty strings and empty maps, so an event built with no setters submits all-empty
 * values.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

/**
 * 用户名片取关按钮曝光事件
 */
public data class UserCardUnfollowBtnExposeEvent(
    override val action: String,
    override val page: String,
    override val ctx: Map<String, String>,
    override val objectType: String,
    override val extras: Map<String, String>,
    override val args: Map<String, String>
) : TrackEvent {
  /**
   * Only Builder.build() reaches this constructor. It copies the builder's current values, so
   * later builder calls do not change an event that was already built.
   */
  private constructor(builder: Builder) : this(
      builder.action,
      builder.page,
      builder.ctx,
      builder.objectType,
      builder.extras,
      builder.args
  )

  public override fun submit() {
    // The tracker takes its arguments as action, page, objectType, ctx, args, extras, which is not
    // the constructor's order. Each map goes through toMutableMap(), so the tracker gets a new
    // mutable map and not the event's own map.
    RelationLiteTracker.track(
        action,
        page,
        objectType,
        ctx.toMutableMap(),
        args.toMutableMap(),
        extras.toMutableMap()
    )
  }

  /**
   * [UserCardUnfollowBtnExposeEvent] Builder
   */
  public class Builder {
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

    public fun action(action: String): Builder {
      this.action = action
      return this
    }

    public fun page(page: String): Builder {
      this.page = page
      return this
    }

    public fun objectType(value: String): Builder{
      this.objectType = value
      return this
    }

    public fun putCtx(key: String, value: String): Builder {
      // The `+` operator returns a new map, so a repeated key keeps only the last value. For
      // example, putCtx("a","1").putCtx("a","2") leaves a=2. The same holds for putExtras and
      // putArgs.
      this.ctx = this.ctx + Pair(key, value)
      return this
    }

    public fun putExtras(key: String, value: String): Builder {
      this.extras = this.extras + Pair(key, value)
      return this
    }

    public fun putArgs(key: String, value: String): Builder {
      this.args = this.args + Pair(key, value)
      return this
    }

    public fun build(): UserCardUnfollowBtnExposeEvent {
      return UserCardUnfollowBtnExposeEvent(this)
    }
  }
}
