/*
 * Stand-in for the TapTap SDK kit's request signing (the SDK core is not served here): sign-in
 * sets TapHttp.authorization, and requests built with enableAuthorization() carry the
 * Authorization header it gives for the signed-in player (none when no one is signed in).
 */
package com.taptap.sdk.kit.internal.http

fun interface TapHttpAuthorization {
    fun header(method: String, url: String): String?
}
