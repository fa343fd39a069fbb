/*
 * Converts the native layer's raw messages. A received message is picked by its business command
 * and its bytes are decoded as the UTF-8 JSON of the matching relation model; a command without a
 * model gives null. A subscribe message is picked by its error code: success, one of the error or
 * disconnect messages, or null for a code without a message.
 */
package com.taptap.sdk.bifrost.internal.convert

import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.bifrost.internal.cmd.BizServiceCmd
import com.taptap.sdk.bifrost.internal.error.BifrostErrorCode
import com.taptap.sdk.bifrost.internal.messages.DeadlineExceededMessage
import com.taptap.sdk.bifrost.internal.messages.DisconnectMessage
import com.taptap.sdk.bifrost.internal.messages.InvalidRequestMessage
import com.taptap.sdk.bifrost.internal.messages.InvalidTokenMessage
import com.taptap.sdk.bifrost.internal.messages.RawReceivedMessage
import com.taptap.sdk.bifrost.internal.messages.RawSubScribeMessage
import com.taptap.sdk.bifrost.internal.messages.ServiceErrorMessage
import com.taptap.sdk.bifrost.internal.messages.ServiceUnavailableMessage
import com.taptap.sdk.bifrost.internal.messages.SubScribeSuccessMessage
import com.taptap.sdk.bifrost.internal.messages.SystemBusyMessage
import com.taptap.sdk.bifrost.internal.messages.SystemErrorMessage
import com.taptap.sdk.bifrost.internal.messages.UnrecognizedMessage
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeClearThreadMessage
import com.taptap.sdk.relation.internal.model.RealtimeFollowMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage
import kotlinx.serialization.json.Json

class DefaultMessageConvertor : MessageConvertor {

    /**
     * Payload fields that a model does not declare are skipped. Malformed JSON or a missing
     * required field still throws out of convert.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun convert(message: RawReceivedMessage): Message? {
        // The bytes are decoded to text before the command is checked, even for commands that end
        // up returning null.
        val text = String(message.data, Charsets.UTF_8)
        // Any command without a branch here falls to else and is dropped.
        return when (BizServiceCmd.from(message.serviceCmd)) {
            // Each branch decodes the same text into the model that belongs to its command, so
            // adding a command means adding a branch and a model.
            BizServiceCmd.CHAT_SERVICE_CMD_NEW_MESSAGE -> json.decodeFromString<RealtimeChatMessage>(text)
            BizServiceCmd.CHAT_SERVICE_CMD_SEND_RESPONSE -> json.decodeFromString<RealtimeSendMessage>(text)
            BizServiceCmd.CHAT_SERVICE_CMD_CLEAR_UNREAD_SYNC -> json.decodeFromString<RealtimeClearThreadMessage>(text)
            BizServiceCmd.CHAT_SERVICE_CMD_NOTIFICATION_MUTE_SYNC -> json.decodeFromString<RealtimeMuteMessage>(text)
            BizServiceCmd.USER_SERVICE_CMD_USER_FOLLOW_RESPONSE -> json.decodeFromString<RealtimeFollowMessage>(text)
            BizServiceCmd.USER_SERVICE_CMD_NEW_FRIEND_RESPONSE -> json.decodeFromString<RealtimeNewFriendMessage>(text)
            else -> null
        }
    }

    override fun convert(message: RawSubScribeMessage): Message? {
        val serviceName = message.serviceName
        val serviceCmd = message.serviceCmd
        // The message keeps the service name and command, so collectors can tell which
        // subscription the outcome belongs to.
        return when (BifrostErrorCode.from(message.errorCode)) {
            BifrostErrorCode.ERROR_SUCCESS -> SubScribeSuccessMessage(serviceName, serviceCmd)
            BifrostErrorCode.ERROR_SYSTEM_ERROR -> SystemErrorMessage(serviceName, serviceCmd)
            BifrostErrorCode.ERROR_SYSTEM_BUSY -> SystemBusyMessage(serviceName, serviceCmd)
            BifrostErrorCode.ERROR_SERVICE_ERROR -> ServiceErrorMessage(serviceName, serviceCmd)
            // A closed connection is the one code that is not named after its message: it becomes
            // a DisconnectMessage.
            BifrostErrorCode.ERROR_CONNECTION_CLOSED -> DisconnectMessage(serviceName, serviceCmd)
            BifrostErrorCode.ERROR_INVALID_REQUEST -> InvalidRequestMessage(serviceName, serviceCmd)
            BifrostErrorCode.ERROR_INVALID_TOKEN -> InvalidTokenMessage(serviceName, serviceCmd)
            BifrostErrorCode.ERROR_SERVICE_UNAVAILABLE -> ServiceUnavailableMessage(serviceName, serviceCmd)
            BifrostErrorCode.ERROR_DEADLINE_EXCEEDED -> DeadlineExceededMessage(serviceName, serviceCmd)
            // UNRECOGNIZED still gives a message that collectors receive. Only codes without a
            // branch give null.
            BifrostErrorCode.UNRECOGNIZED -> UnrecognizedMessage(serviceName, serviceCmd)
            else -> null
        }
    }
}
