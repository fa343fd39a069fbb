/*
 * Pairs each leaderboard error case with a client code and a server code. Cases with no server
 * counterpart use -1. fromCode maps a server code back to a case and falls back to UNKNOWN.
 */
package com.taptap.sdk.leaderboard.data.error

/**
 * TapTap 排行榜业务错误码
 */
internal enum class ErrorCode {
    // 排行榜已过期
    LEADERBOARD_PERIOD_EXPIRED {
        override val clientCode: Int
            get() = 500000
        override val serverCode: Int
            get() = 500000
    },
    // 排行榜不存在
    LEADERBOARD_ID_NOT_FOUND {
        override val clientCode: Int
            get() = 500001
        override val serverCode: Int
            get() = 500001
    },
    // 无效参数
    LEADERBOARD_INVALID_ARGUMENTS {
        override val clientCode: Int
            get() = 500002
        override val serverCode: Int
            get() = 500002
    },

    // 客户端错误码
    // 获取接口返回 token 没有足够的权限
    INSUFFICIENT_SCOPES {
        override val clientCode: Int
            get() = 500101
        override val serverCode: Int
            get() = -1
    },
    // 未登录
    NOT_LOGIN {
        override val clientCode: Int
            get() = 500102
        override val serverCode: Int
            get() = -1
    },
    // 未知错误
    UNKNOWN {
        override val clientCode: Int
            get() = 500199
        override val serverCode: Int
            get() = -1
    };
    /**
     * 客户端错误码
     */
    abstract val clientCode: Int

    /**
     * 服务器错误码
     */
    abstract val serverCode: Int

    companion object {
        // 根据服务器错误码获取对应的 ErrorCode
        fun fromCode(code: Int): ErrorCode {
            // The map is rebuilt on every call. associateBy keeps the last entry for each key, so
            // -1 resolves to UNKNOWN and 500001 resolves to LEADERBOARD_ID_NOT_FOUND.
            return values().associateBy { it.serverCode }[code] ?: UNKNOWN
        }
    }

}
