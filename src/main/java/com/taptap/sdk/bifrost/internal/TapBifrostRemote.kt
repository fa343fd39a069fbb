/*
 * Acts as the Kotlin side of a native library. The external functions are JNI declarations
 * implemented in native code. The three plain callbacks each wrap their arguments in a raw message
 * object and forward it to the IMManager singleton, which handles conversion and dispatch.
 */
package com.taptap.sdk.bifrost.internal

import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawRequestMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage

object TapBifrostRemote {


    external fun setLogLevel(logModuleId: Int, logLevel: Int)

    external fun initialize(config: String): Int

    /*
        {
            "svc":"chat",
            "url":"<websocket url>",
            "jwt":"xxx"
        }

     */
    external fun subscribeService(serviceAuth: String)


    external fun finalize()

    external fun version(): String

    external fun gitCommit(): String

    fun messageCallback(serviceName: String, cmd: Int, data: ByteArray) {
        IMManager.getInstance()
            .onReceiveMessage(RawReceivedMessage(serviceName = serviceName, cmd = cmd, data = data))
    }

    /**
     * The data bytes are stored under the message field of RawRequestMessage, and the request id
     * and status pass through unchanged.
     */
    fun requestCallback(requestId: Long, serviceName: String, cmd: Int, status: Int, data: ByteArray) {
        IMManager.getInstance()
            .onRequestMessage(
                RawRequestMessage(
                    requestId = requestId,
                    serviceName = serviceName,
                    cmd = cmd,
                    status = status,
                    message = data
                )
            )
    }

    /**
     * svc becomes service and subCmd becomes subService, so the field names differ from the
     * parameter names.
     */
    fun subscribeCallback(svc: String, subCmd: Int, sessionId: Int, data: ByteArray) {
        IMManager.getInstance()
            .onSubscribeMessage(
                RawSubScribeMessage(
                    service = svc,
                    subService = subCmd,
                    sessionId = sessionId,
                    data = data
                )
            )
    }

}
