/*
 * A tracking event of the relation-lite screens: its action, page, context, object type, extras
 * and arguments, which submit hands to RelationLiteTracker.
 */
package com.taptap.sdk.relation.lite.internal.track

interface TrackEvent {
    val action: String
    val page: String
    val ctx: Map<String, String>
    val objectType: String
    val extras: Map<String, String>
    val args: Map<String, String>

    fun submit()
}
