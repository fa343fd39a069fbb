/*
 * Data Message naming the service and command; equality compares both fields.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

data class ServiceErrorMessage(
    val serviceName: String,
    val serviceCmd: Int,
) : Message
