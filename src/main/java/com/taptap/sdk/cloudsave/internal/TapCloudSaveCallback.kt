/*
 * The cloud-save module's state: 300001 when a request needs a signed-in player, 300002 when the
 * module failed to start.
 */
package com.taptap.sdk.cloudsave.internal

interface TapCloudSaveCallback {
    fun onResult(resultCode: Int)
}
