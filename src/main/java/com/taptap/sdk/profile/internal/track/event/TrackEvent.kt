/*
 * Declares an analytics event: its fields, the scope it reports on, and submit to send it.
 */
package com.taptap.sdk.profile.internal.track.event

import kotlinx.coroutines.CoroutineScope

internal interface TrackEvent {

    val coroutineScope: CoroutineScope

    val trackParams: TrackParams

    fun submit()

    data class TrackParams(
        val action: String = "",
        val page: String = "",
        val objectType: String = "",
        val ctx: Map<String, String> = emptyMap(),
        val extras: Map<String, String> = emptyMap(),
        val args: Map<String, String?> = emptyMap(),
    ) {
        // Returns the block's result on a copy, leaving the receiver unchanged.
        fun reduce(block: TrackParams.() -> TrackParams): TrackParams {
            return block(copy())
        }
    }
}
