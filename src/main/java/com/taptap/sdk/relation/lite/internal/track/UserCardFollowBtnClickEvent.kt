/*
 * Describes an exposure of the follow button on a user card as a tracking event. Callers chain
 * setters on Builder and call build() to copy the gathered values into this immutable data class.
 * They then call submit() to pass the values to RelationLiteTracker. Fields a caller never sets
 * stay an empty string or an empty map.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UserCardFollowBtnClickEvent(
  override val action: String,
  override val page: String,
  override val ctx: Map<String, String>,
  override val objectType: String,
  override val extras: Map<String, String>,
  override val args: Map<String, String>,
) : TrackEvent {

  /**
   * Only Builder.build() reaches this constructor; it copies each builder field into the matching
   * property.
   */
  private constructor(builder: Builder) : this(
    builder.action,
    builder.page,
    builder.ctx,
    builder.objectType,
    builder.extras,
    builder.args,
  )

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

    fun action(action: String) = apply { this.action = action }
    fun page(page: String) = apply { this.page = page }
    fun objectType(value: String) = apply { this.objectType = value }
    // Each put makes a new map with +, so putCtx("k","a") then putCtx("k","b") leaves k=b, and an
    // event already built keeps its own map.
    fun putCtx(key: String, value: String) = apply { this.ctx = this.ctx + (key to value) }
    fun putExtras(key: String, value: String) = apply { this.extras = this.extras + (key to value) }
    fun putArgs(key: String, value: String) = apply { this.args = this.args + (key to value) }
    fun build() = UserCardFollowBtnClickEvent(this)
  }

  override fun submit() {
    // Fresh mutable copies go to the tracker, so changes made there never reach this event's maps;
    // note the argument order is ctx, args, extras.
    RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
  }
}
