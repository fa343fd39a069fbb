/*
 * A tracking event: its action, page, object type and the ctx, extras and args maps, reported by
 * submit.
 */
package com.taptap.sdk.relation.internal.track

internal interface TrackEvent {
    val action: String
    val page: String
    val objectType: String
    val ctx: Map<String, String>
    val extras: Map<String, String>
    val args: Map<String, String>

    fun submit()
}
