/*
 * Data Message pairing a service name with a command number, compared by value.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

data class DisconnectMessage(
    val serviceName: String,
    val serviceCmd: Int,
) : Message
