/*
 * Maps the integer error codes to named constants and back through a lookup built once from every
 * constant's value.
 */
package com.taptap.sdk.bifrost.internal.error

enum class BifrostErrorCode(val value: Int) {
    ERROR_SUCCESS(0),

    ERROR_SYSTEM_ERROR(1),
    ERROR_SYSTEM_BUSY(2),
    ERROR_MALICIOUS_USER(3),
    ERROR_SERVICE_ERROR(4),

    ERROR_CONNECTION_CLOSED(5),
    ERROR_UNSUBBED(6),

    ERROR_INVALID_REQUEST(11),
    ERROR_INVALID_TOKEN(12),
    ERROR_UNAUTHORIZED(13),
    ERROR_NOT_YET_LOGIN(14),
    ERROR_NOT_YET_SUB(15),
    ERROR_PUB_NOT_ALLOWED(16),
    ERROR_SUB_NOT_ALLOWED(17),
    ERROR_SERVICE_UNAVAILABLE(18),
    ERROR_TOO_MANY_CONNECTIONS(19),
    ERROR_UNIMPLEMENTED(20),
    ERROR_RATE_LIMIT_EXCEEDED(21),
    ERROR_DEADLINE_EXCEEDED(22),
    UNRECOGNIZED(-1),
    ;
    companion object {
        private val map = values().associateBy(BifrostErrorCode::value)
        /**
         * Returns null for any value without a constant, such as from(7) or from(99), while
         * from(-1) yields UNRECOGNIZED.
         */
        fun from(type: Int) = map[type]
    }
}
