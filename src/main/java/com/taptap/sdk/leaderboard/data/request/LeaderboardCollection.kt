/*
 * Enum of leaderboard collections, each carrying a string label; from maps a label back to its
 * constant.
 */
package com.taptap.sdk.leaderboard.data.request

enum class LeaderboardCollection {
    FRIENDS {
        override val label: String
            get() = "friends"
    },
    PUBLIC {
        override val label: String
            get() = "public"
    };

    abstract val label: String

    companion object {
        fun from(value: String): LeaderboardCollection {
            // Matching is exact, so an unknown or differently cased label such as "Friends" falls
            // back to PUBLIC.
            return values().associateBy { it.label }[value] ?: PUBLIC
        }
    }
}
