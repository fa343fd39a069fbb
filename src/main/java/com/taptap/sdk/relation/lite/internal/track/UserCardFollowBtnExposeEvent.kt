/*
 * Models the moment a user card's follow button is shown, as a tracking event. A Builder gathers
 * action, page, object type and three string maps, and build() freezes them into this data class.
 * submit() then forwards everything to RelationLiteTracker. Unset values default to an empty
 * string or an empty map.
 */
package com.taptap.sdk.relation.lite.internal.track

import com.taptap.sdk.relation.lite.internal.RelationLiteTracker

data class UserCardFollowBtnExposeEvent(
  override val action: String,
  override val page: String,
  override val ctx: Map<String, String>,
  override val objectType: String,
  override val extras: Map<String, String>,
  override val args: Map<String, String>,
) : TrackEvent {

  /**
   * Private, so instances come either from Builder.build() or from the public primary constructor
   * with every value given.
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
    // The map is replaced rather than mutated, so reusing the builder after build() never alters
    // an earlier event; a duplicate key keeps the later value.
    fun putExtras(key: String, value: String) = apply { this.extras = this.extras + (key to value) }
    fun putArgs(key: String, value: String) = apply { this.args = this.args + (key to value) }
    fun build() = UserCardFollowBtnExposeEvent(this)
  }

  override fun submit() {
    // args comes before extras here, unlike the constructor; toMutableMap hands over copies so the
    // tracker cannot change this event.
    RelationLiteTracker.track(action, page, objectType, ctx.toMutableMap(), args.toMutableMap(), extras.toMutableMap())
  }
}
