/*
 * Data Message keyed by service name and command number, compared by value.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

data class SystemErrorMessage(
    val serviceName: String,
    val serviceCmd: Int,
) : Message
