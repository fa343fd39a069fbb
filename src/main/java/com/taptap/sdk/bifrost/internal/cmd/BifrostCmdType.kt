/*
 * Lists the Bifrost command types, each constant overriding value with its numeric code, and uses
 * -1 for UNRECOGNIZED.
 */
package com.taptap.sdk.bifrost.internal.cmd

enum class BifrostCmdType {
    CMD_REQUEST_MESSAGE {
        override val value: Int
            get() = 0
    },
    CMD_RESPONSE_MESSAGE {
        override val value: Int
            get() = 1
    },
    CMD_SUB_SERVICE {
        override val value: Int
            get() = 2
    },
    CMD_UNSUB_SERVICE {
        override val value: Int
            get() = 3
    },
    CMD_LOGIN {
        override val value: Int
            get() = 4
    },
    CMD_HEARTBEAT {
        override val value: Int
            get() = 5
    },
    CMD_CLIENT_TO_GATEWAY_CNT {
        override val value: Int
            get() = 6
    },
    CMD_KICKED_OFFLINE {
        override val value: Int
            get() = 100
    },
    CMD_RECONNECTION_NOTIFICATION {
        override val value: Int
            get() = 101
    },
    UNRECOGNIZED {
        override val value: Int
            get() = -1
    };


    abstract val value: Int


    companion object {
        /**
         * Builds a map from code to constant on each call and looks the code up in it. For
         * example, from(100) gives CMD_KICKED_OFFLINE. An unknown code such as 7 gives null, not
         * UNRECOGNIZED.
         */
        fun from(value: Int) = values().associateBy(BifrostCmdType::value).get(value)
    }

}
