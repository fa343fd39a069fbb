/*
 * Stand-in for the TapTap SDK kit's exception (the SDK core is not served here).
 */
package com.taptap.sdk.kit.internal.exception

open class TapTapException(message: String?) : Exception(message)
