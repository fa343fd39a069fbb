/*
 * Holds business command codes: chat commands start at 1_000_000 and user commands start at
 * 2_000_000, each numbered upward by one.
 */
package com.taptap.sdk.bifrost.internal.cmd

enum class BizServiceCmd {
    CHAT_SERVICE_CMD_NEW_MESSAGE {
        override val value: Int
            get() = 1_000_000
    },
    CHAT_SERVICE_CMD_SEND_RESPONSE {
        override val value: Int
            get() = 1_000_001
    },
    CHAT_SERVICE_CMD_CLEAR_UNREAD_SYNC {
        override val value: Int
            get() = 1_000_002
    },
    CHAT_SERVICE_CMD_CLEAR_FOLLOW_SYNC {
        override val value: Int
            get() = 1_000_003
    },

    CHAT_SERVICE_CMD_NOTIFICATION_MUTE_SYNC {
        override val value: Int
            get() = 1_000_004
    },

    USER_SERVICE_CMD_USER_FOLLOW_RESPONSE {
        override val value: Int
            get() = 2_000_000
    },
    USER_SERVICE_CMD_USER_ACTIVITY_STATUS_CHANGE {
        override val value: Int
            get() = 2_000_001
    },
    USER_SERVICE_CMD_NEW_FRIEND_RESPONSE {
        override val value: Int
            get() = 2_000_002
    },
    USER_SERVICE_CMD_USER_UNFOLLOW_RESPONSE {
        override val value: Int
            get() = 2_000_003
    };

    abstract val value: Int
    companion object {
        /**
         * Maps a code back to its constant through a map built on each call. For example,
         * from(2_000_001) gives USER_SERVICE_CMD_USER_ACTIVITY_STATUS_CHANGE. A code not listed,
         * such as 1_000_005, gives null, so callers must handle a null result.
         */
        fun from(value: Int) = values().associateBy(BizServiceCmd::value).get(value)
    }
}
