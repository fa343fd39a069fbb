/*
 * Message for a service and command, compared by value through its data class.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

data class ServiceUnavailableMessage(
    val serviceName: String,
    val serviceCmd: Int,
) : Message
