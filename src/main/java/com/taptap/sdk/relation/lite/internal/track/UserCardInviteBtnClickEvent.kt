/*
 * Records a click on the invite button of a user card as a tracking event. Values are set through
 * chained Builder calls, fixed by build(), and sent with submit(). At that point they go to
 * RelationLiteTracker together with copies of the ctx, args and extras maps. Anything left unset
 * is sent as an empty string or an empty map.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UserCardInviteBtnClickEvent(
  override val action: String,
  override val page: String,
  override val ctx: Map<String, String>,
  override val objectType: String,
  override val extras: Map<String, String>,
  override val args: Map<String, String>,
) : TrackEvent {

  /**
   * Lets build() turn the builder's current state into an event in one step, taking each field as
   * it stands.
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
    fun putCtx(key: String, value: String) = apply { this.ctx = this.ctx + (key to value) }
    fun putExtras(key: String, value: String) = apply { this.extras = this.extras + (key to value) }
    // Adding through + yields a new map each time, so a key given twice keeps its last value and
    // events built earlier are unaffected.
    fun putArgs(key: String, value: String) = apply { this.args = this.args + (key to value) }
    fun build() = UserCardInviteBtnClickEvent(this)
  }

  override fun submit() {
    // Order passed: action, page, objectType, ctx, args, extras, each map copied so the event's
    // own maps stay as built.
    RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
  }
}
