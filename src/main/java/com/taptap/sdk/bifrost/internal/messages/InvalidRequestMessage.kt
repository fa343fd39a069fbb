/*
 * Value-compared Message holding the service name and command number it concerns.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

data class InvalidRequestMessage(
    val serviceName: String,
    val serviceCmd: Int,
) : Message
