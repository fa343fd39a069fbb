/*
 * Acts as the Kotlin side of the native Bifrost IM library. The library calls go to its stand-in
 * (com.taptap.bifrost.BifrostNativeLibrary, in stubs/), which calls the three plain callbacks back by
 * name. Each callback wraps its arguments in a raw message object and forwards it to the IMManager
 * singleton, which handles conversion and dispatch.
 */
package com.taptap.sdk.bifrost.internal

import com.taptap.bifrost.BifrostNativeLibrary
import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawRequestMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage

object TapBifrostRemote {


    fun setLogLevel(logModuleId: Int, logLevel: Int) = BifrostNativeLibrary.setLogLevel(logModuleId, logLevel)

    fun initialize(config: String): Int = BifrostNativeLibrary.initialize(config)

    /*
        {
            "svc":"chat",
            "url":"<websocket url>",
            "jwt":"xxx"
        }

     */
    fun subscribeService(serviceAuth: String) = BifrostNativeLibrary.subscribeService(serviceAuth)


    fun finalize() = BifrostNativeLibrary.finalize()

    fun version(): String = BifrostNativeLibrary.version()

    fun gitCommit(): String = BifrostNativeLibrary.gitCommit()

    fun messageCallback(serviceName: String, cmd: Int, data: ByteArray) {
        IMManager.getInstance()
            .onReceiveMessage(RawReceivedMessage(serviceName = serviceName, serviceCmd = cmd, data = data))
    }

    /**
     * The status is stored as the error code and the data bytes as the error data of
     * RawRequestMessage; the request id passes through unchanged.
     */
    fun requestCallback(requestId: Long, serviceName: String, cmd: Int, status: Int, data: ByteArray) {
        IMManager.getInstance()
            .onRequestMessage(
                RawRequestMessage(
                    requestId = requestId,
                    serviceName = serviceName,
                    serviceCmd = cmd,
                    errorCode = status,
                    errData = data
                )
            )
    }

    /**
     * svc becomes serviceName, subCmd serviceCmd, and the error code and data pass through.
     */
    fun subscribeCallback(svc: String, subCmd: Int, errorCode: Int, data: ByteArray) {
        IMManager.getInstance()
            .onSubscribeMessage(
                RawSubScribeMessage(
                    serviceName = svc,
                    serviceCmd = subCmd,
                    errorCode = errorCode,
                    errData = data
                )
            )
    }

}
