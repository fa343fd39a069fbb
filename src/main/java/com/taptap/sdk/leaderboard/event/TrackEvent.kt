/*
 * Declares the event contract and its immutable parameter record, whose fields all default to
 * empty so that only the action is required.
 */
package com.taptap.sdk.leaderboard.event

import kotlinx.coroutines.CoroutineScope

sealed interface TrackEvent {
    val coroutineScope: CoroutineScope

    val trackParams: TrackParams

    data class TrackParams(
        val action: String = "",
        val page: String = "",
        val objectType: String = "",
        val ctx: Map<String, String> = mapOf(),
        val extras: Map<String, String> = mapOf(),
        val args: Map<String, String?> = mapOf(),
    ) {
        /**
         * The lambda runs on a copy and must return the new params, usually via copy(...). The
         * instance it is called on never changes.
         */
        fun reduce(reducer: TrackParams.() -> TrackParams): TrackParams =
            reducer(this.copy())
    }

    fun submit()
}
