/*
 * Maps integer follow-state codes to constants, falling back to UNKNOWN for unmatched codes.
 */
package com.taptap.sdk.relation.internal.model

enum class FollowStatus {
    UNKNOWN {
        override val value = 0
    },
    UNFOLLOW {
        override val value = 1
    },
    FOLLOW {
        override val value = 2
    },
    FOLLOWED {
        override val value = 3
    },
    MUTUAL {
        override val value = 4
    },
    ;

    abstract val value: Int

    companion object {
        /**
         * Rebuilds the code-to-constant map on each call, so from(4) gives MUTUAL and from(9)
         * gives UNKNOWN.
         */
        fun from(value: Int) = FollowStatus.values().associateBy(FollowStatus::value)[value] ?: UNKNOWN
    }
}
