/*
 * Bridges the native Bifrost layer and Kotlin as a single shared instance. The callbacks in
 * TapBifrostRemote hand raw messages in here; each is converted by messageConvertor and, if the
 * result is non-null, pushed to messageDispatcher, whose default is built on a MutableSharedFlow.
 * connect packs the service name, URL and token into JSON for TapBifrostRemote.subscribeService,
 * and disconnect calls TapBifrostRemote.finalize. A subscribe message that converts to one of the
 * error or disconnect types also starts a fetch of a new messenger token, which is passed to
 * TapRelationInternal.onFetchImToken. Request messages are only logged.
 */
package com.taptap.sdk.bifrost.internal

import com.taptap.sdk.bifrost.internal.convert.DefaultMessageConvertor
import com.taptap.sdk.bifrost.internal.convert.MessageConvertor
import com.taptap.sdk.bifrost.internal.dispatcher.DefaultMessageDispatcher
import com.taptap.sdk.bifrost.internal.dispatcher.MessageDispatcher
import com.taptap.sdk.bifrost.internal.messages.DeadlineExceededMessage
import com.taptap.sdk.bifrost.internal.messages.DisconnectMessage
import com.taptap.sdk.bifrost.internal.messages.InvalidRequestMessage
import com.taptap.sdk.bifrost.internal.messages.InvalidTokenMessage
import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawRequestMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage
import com.taptap.sdk.bifrost.internal.messages.ServiceErrorMessage
import com.taptap.sdk.bifrost.internal.messages.ServiceUnavailableMessage
import com.taptap.sdk.bifrost.internal.messages.SystemBusyMessage
import com.taptap.sdk.bifrost.internal.messages.SystemErrorMessage
import com.taptap.sdk.bifrost.internal.messages.UnrecognizedMessage
import com.taptap.sdk.bifrost.internal.service.IMService
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.logger.logError
import com.taptap.sdk.relation.internal.logger.logInfo
import com.taptap.sdk.relation.internal.model.MessengerToken
import com.taptap.sdk.relation.internal.utils.JsonUtils
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The constructor is private, so getInstance is the only way to create an instance, and it always
 * uses these default values.
 */
class IMManager private constructor(
    override val messageConvertor: MessageConvertor = DefaultMessageConvertor(),
    override val messageDispatcher: MessageDispatcher = DefaultMessageDispatcher(
        MutableSharedFlow()
    ),
    override val connected: Boolean = false,
) : IMService {


    companion object {

        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that read it without taking the lock.
         */
        @Volatile
        private var instance: IMManager? = null

        @JvmStatic
        fun getInstance(): IMManager {
            // Double-checked locking: once the instance is set, the first read returns it without
            // locking. The second check inside the lock stops two threads that both saw null from
            // each building an instance.
            return instance ?: synchronized(this) {
                instance ?: IMManager().also {
                    instance = it
                }
            }
        }
    }


    /**
     * Only the listed message types trigger a token fetch, and any other type does nothing. On
     * success, the fetched token goes to TapRelationInternal.onFetchImToken.
     */
    private fun shouldReConnect(message: Message) {
        when (message) {
            is DeadlineExceededMessage,
            is DisconnectMessage,
            is InvalidRequestMessage,
            is InvalidTokenMessage,
            is UnrecognizedMessage,
            is ServiceErrorMessage,
            is ServiceUnavailableMessage,
            is SystemBusyMessage,
            is SystemErrorMessage,
                -> RelationApi.fetchMessengerToken(object : TapTapCallback<MessengerToken> {
                override fun onSuccess(result: MessengerToken) {
                    TapRelationInternal.onFetchImToken(result)
                }

                override fun onFail(exception: TapTapException) {
                    logError("fetch messenger token failed, message=$message", exception)
                }
            })
        }
    }

    /**
     * The three callback names match the messageCallback, requestCallback and subscribeCallback
     * methods of TapBifrostRemote, so renaming those methods means changing these strings too.
     */
    override fun connect(serviceName: String, webSocketURL: String, token: String) {
        TapBifrostRemote.subscribeService(
            JsonUtils.stringify(
                mapOf(
                    "svc" to serviceName,
                    "url" to webSocketURL,
                    "jwt" to token,
                    "sub_cb" to "subscribeCallback",
                    "msg_cb" to "messageCallback",
                    "req_cb" to "requestCallback",
                )
            )
        )
    }


    override fun disconnect() {
        TapBifrostRemote.finalize()
    }

    /**
     * Messages that convert to null are dropped. runCatching keeps a conversion or dispatch
     * exception from reaching the TapBifrostRemote callback, and logs it together with the raw
     * message instead.
     */
    override fun onReceiveMessage(message: RawReceivedMessage) {
        runCatching {
            val converted = messageConvertor.convert(message)

            converted?.let(messageDispatcher::dispatch)

        }.onFailure { cause: Throwable ->
            logError("convert realtime message failed, message=$message", cause)
        }
    }

    override fun onRequestMessage(message: RawRequestMessage) {
        logInfo("onRequestMessage: message=$message")
    }

    /**
     * The token fetch is started before the message is dispatched. A null conversion skips both
     * the fetch and the dispatch.
     */
    override fun onSubscribeMessage(message: RawSubScribeMessage) {
        val converted = messageConvertor.convert(message)
        converted?.let {
            shouldReConnect(it)
            messageDispatcher.dispatch(converted)
        }
    }


}
