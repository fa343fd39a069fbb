/*
 * Message carrying a service name and command; two with equal fields are equal.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

data class InvalidTokenMessage(
    val serviceName: String,
    val serviceCmd: Int,
) : Message
