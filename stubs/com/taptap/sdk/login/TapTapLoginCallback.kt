/*
 * Stand-in for TapTap's sign-in SDK, which can't be had here: told when the sign-in state changes
 * (STATUS_LOGGED_IN after a sign-in).
 */
package com.taptap.sdk.login

interface TapTapLoginCallback {
    fun onLoginStatusChange(status: Int)

    companion object {
        const val STATUS_LOGGED_IN = 200001
    }
}
