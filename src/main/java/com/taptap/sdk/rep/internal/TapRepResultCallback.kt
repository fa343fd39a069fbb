/*
 * The outcome of TapTapRep.open: success once the link is opened, or a failure code
 * (100002 bad parameters, 100003 bad client id, 100004 any other error) with a message.
 */
package com.taptap.sdk.rep.internal

interface TapRepResultCallback {
    fun onRepSuccess()

    fun onRepFail(errorCode: Int, errorMessage: String)
}
