/*
 * Sealed base throwable whose message text shows both stored codes.
 */
package com.taptap.sdk.bifrost.internal.error

public sealed class BifrostException(
    public val cmd: BifrostErrorCode,
    public val errorCode: BifrostErrorCode,
) : Throwable(
    message = "cmd = $cmd, errorCode = $errorCode",
)
