/*
 * Plain Message with service name and command; instances compare by identity, not fields.
 */
package com.taptap.sdk.bifrost.internal.messages

import com.taptap.sdk.bifrost.internal.Message

class SubScribeSuccessMessage(
    val serviceName: String,
    val serviceCmd: Int,
) : Message
