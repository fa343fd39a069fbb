/*
 * Message naming a service and command, equal whenever both fields match.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

data class DeadlineExceededMessage(
    val serviceName: String,
    val serviceCmd: Int,
) : Message
