/*
 * Turns the relation SDK's callback-based RelationApi requests into updates the messenger screens
 * can observe. Each public method sends one request. When the callback fires, the result goes to
 * an optional caller callback, to one of the flow or LiveData fields, or to both. Paging arguments
 * decide whether a result replaces a list or is appended to it. Flow emissions are launched in
 * viewModelScope, while send results are also pushed to TapRelationInternal and MessengerDataStore
 * straight from the callback. Most failures emit an empty or negative value, or show a toast, so
 * collectors still get an answer.
 */
package com.taptap.sdk.relation.internal.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.model.FriendsApplyList
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageContents
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageSendParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.model.QuickMessageList
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.SendMessageResult
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.model.Sender
import com.taptap.sdk.relation.internal.model.UserProfile
import com.taptap.sdk.relation.internal.track.FollowEvent
import com.taptap.sdk.relation.internal.track.UnfollowEvent
import java.util.UUID
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.serializer

/**
 * Every MutableSharedFlow here uses default settings: no replay and no buffer. So emit suspends
 * until current collectors take the value, and a value emitted while nobody collects is lost. Only
 * quickMessageList, being LiveData, keeps its latest value for later observers.
 */
class MessengerViewModel : ViewModel() {
    val currentChattingFriend = MutableSharedFlow<FriendsListItem>()          // 当前会话好友
    val applyListIntent = MutableSharedFlow<Boolean>()                 // 跳转申请列表
    val friendsApplyList = MutableSharedFlow<FriendsApplyList>()             // 申请列表数据
    val appendFriendsApplyList = MutableSharedFlow<List<FriendsApplyListItem>>() // 追加申请列表数据
    val quickMessageList = MutableLiveData<List<QuickMessage>>()             // 快捷消息列表

    val selectEmoji = MutableSharedFlow<Emoji>()                             // 选中表情

    val followResult = MutableSharedFlow<FriendsFollowItem>()                // 关注结果
    val unfollowResult = MutableSharedFlow<FriendsFollowItem>()              // 取消关注结果
    val userProfile = MutableSharedFlow<UserProfile>()                       // 用户信息

    val chatMessageList = MutableSharedFlow<ChatMessageList>()               // 消息列表
    val appendMessage = MutableSharedFlow<MessageItem>()                     // 追加消息

    val appendMessageList = MutableSharedFlow<List<MessageItem>>()           // 追加消息列表
    val appendHistoryMessageList = MutableSharedFlow<ChatMessageList>()      // 追加历史消息列表

    val showUserProfileTips = MutableSharedFlow<Boolean>()             // 显示用户信息提示

    val realtimeReceivedMessage = MutableSharedFlow<RealtimeChatMessage>()           // 实时推送收到的消息
    val realtimeMuteMessage = MutableSharedFlow<RealtimeMuteMessage>()                      // 实时推送mute状态


    /**
     * 请求申请列表
     */
    fun fetchApplyList(nextPage: String = "", callback: TapTapCallback<FriendsApplyList>? = null) {
        // An empty nextPage means the first page, and the whole result replaces the list through
        // friendsApplyList. Any other cursor sends only result.list through
        // appendFriendsApplyList.
        RelationApi.fetchApplyList(
            nextPage,
            object : TapTapCallback<FriendsApplyList> {
                override fun onSuccess(result: FriendsApplyList) {
                    // The caller's callback runs synchronously before the emission is launched, so
                    // callers see the result before flow collectors do.
                    callback?.onSuccess(result)
                    viewModelScope.launch {
                        if (nextPage.isEmpty()) {
                            friendsApplyList.emit(result)
                        } else {
                            appendFriendsApplyList.emit(result.list)
                        }
                    }
                }

                override fun onFail(exception: TapTapException) {
                    callback?.onFail(exception)
                    viewModelScope.launch {
                        // On failure a first page emits an empty FriendsApplyList to
                        // friendsApplyList, while a later page emits an empty list to the append flow.
                        if (nextPage.isEmpty()) {
                            friendsApplyList.emit(FriendsApplyList())
                        } else {
                            appendFriendsApplyList.emit(emptyList())
                        }
                    }
                }
            }
        )
    }

    /**
     * 请求消息列表
     */
    fun fetchChatMessageList(
        userId: String?,
        prevPage: String = "",
        callback: TapTapCallback<ChatMessageList>? = null
    ) {
        // A null or empty userId returns without a request, without an emission and without
        // calling callback.
        if (userId.isNullOrEmpty()) {
            return
        }
        RelationApi.fetchMessageList(
            userId,
            object : TapTapCallback<ChatMessageList> {
                override fun onSuccess(result: ChatMessageList) {
                    callback?.onSuccess(result)
                    // An empty prevPage is a first load that replaces the conversation through
                    // chatMessageList. Otherwise the older page goes to appendHistoryMessageList.
                    viewModelScope.launch(Dispatchers.Main) {
                        if (prevPage.isEmpty()) {
                            chatMessageList.emit(result)
                        } else {
                            appendHistoryMessageList.emit(result)
                        }
                    }
                }

                override fun onFail(exception: TapTapException) {
                    callback?.onFail(exception)
                    viewModelScope.launch(Dispatchers.Main) {
                        // Like the apply list, failure emits an empty ChatMessageList on
                        // chatMessageList or, for an older page, on appendHistoryMessageList.
                        if (prevPage.isEmpty()) {
                            chatMessageList.emit(ChatMessageList())
                        } else {
                            appendHistoryMessageList.emit(ChatMessageList())
                        }
                    }
                }
            },
            prevPage
        )
    }

    /**
     * 拉取快捷消息
     */
    fun fetchQuickMessage() {
        // quickMessageList.value is assigned inside runOnMain because LiveData.setValue must run
        // on the main thread. Failure assigns an empty list, so observers always get a value.
        RelationApi.fetchQuickMessageList(
            object : TapTapCallback<QuickMessageList> {
                override fun onSuccess(result: QuickMessageList) {
                    runOnMain {
                        quickMessageList.value = result.list
                    }
                }

                override fun onFail(exception: TapTapException) {
                    runOnMain {
                        quickMessageList.value = emptyList()
                    }
                }
            }
        )
    }

    /**
     * 打开用户卡片
     */
    fun fetchUserProfile(openId: String, unionId: String) {
        // Success publishes the profile through userProfile. Failure only shows a toast, using a
        // fixed fallback text when the exception has no message, and emits nothing.
        RelationApi.fetchUserProfile(
            openId, unionId,
            object : TapTapCallback<UserProfile> {
                override fun onSuccess(result: UserProfile) {
                    viewModelScope.launch() {
                        userProfile.emit(result)
                    }
                }

                override fun onFail(exception: TapTapException) {
                    showToast(exception.message ?: "发送失败")
                }
            }
        )
    }

    /**
     * 关注用户
     */
    fun followUser(sdkUserId: String, page: String) {
        RelationApi.followUser(sdkUserId, object : TapTapCallback<FriendsFollowItem> {
            override fun onSuccess(result: FriendsFollowItem) {
                // The FollowEvent, with action follow, the given page and the followed id, is
                // submitted before followResult emits.
                viewModelScope.launch {
                    val event = FollowEvent.Builder()
                        .action("follow")
                        .page(page)
                        .objectType("user")
                        .putExtras("follow_sdk_user_id", sdkUserId)
                        .build()
                    event.submit()
                    followResult.emit(result)
                }
            }

            override fun onFail(exception: TapTapException) {
                showToast(exception.message)
                viewModelScope.launch {
                    // On failure a FriendsFollowItem built from false, false and the requested id
                    // is emitted, so collectors still receive one item per call.
                    followResult.emit(FriendsFollowItem(false, false, sdkUserId))
                }
            }
        })
    }

    /**
     * 发送文字类型消息
     * @param contents 消息内容
     */
    fun sendMessage(receiverUserId: String, sendId: String = "", contents: String?) {
        // Null or empty contents returns before any local echo or request.
        if (contents.isNullOrEmpty()) {
            return
        }

        // The same finalSendId goes into the local echo, the request and the failure report. A
        // random UUID is generated only when sendId is empty.
        val finalSendId = sendId.ifEmpty {
            UUID.randomUUID().toString()
        }

        viewModelScope.launch {
            // Converts milliseconds to seconds by integer division, for example 12345678 / 1000 =
            // 12345, dropping the remainder.
            val timestamp = TapTime.currentTimeInMillis / 1000
            // A local copy of the message is built and marked as sent by this user. It is emitted through
            // appendMessage without waiting for the server, so the chat shows it immediately.
            val mockMessage = MessageItem(
                sendMessageId = finalSendId,
                contents = MessageContents(contents),
                type = "user",
                time = timestamp,
                isSender = true,
                sender = Sender(id = TapRelationInternal.currentUser.sdkUserId),
                sendParams = MessageSendParams(
                    sendState = 1,
                    receiverUserId = receiverUserId,
                    contents = contents
                ),
            )
            appendMessage.emit(mockMessage)
        }
        // The request is issued right after the echo coroutine is launched, not after it finishes,
        // so the echo and the request proceed independently.
        RelationApi.sendMessage(
            receiverUserId,
            finalSendId,
            contents,
            object : TapTapCallback<SendMessageResult> {
                override fun onSuccess(result: SendMessageResult) {
                    // On success the server's message first updates the friends list in
                    // MessengerDataStore, then is reported to TapRelationInternal with code 2.
                    MessengerDataStore.updateFriendsListBySendMessage(
                        receiverUserId,
                        result.message
                    )
                    TapRelationInternal.notifyMessageSendResult(true, result.message, 2)
                }

                override fun onFail(exception: TapTapException) {
                    showToast(exception.message ?: "发送失败")
                    // Failure reports an item that carries only finalSendId, with code 3, which
                    // lets it be matched to the earlier echo.
                    TapRelationInternal.notifyMessageSendResult(
                        false,
                        MessageItem(sendMessageId = finalSendId),
                        3
                    )
                }
            }
        )
    }

    /**
     * Issues one request per receiver, all sharing one finalSendId. An empty receiver list sends
     * nothing and never calls callback, while several receivers can call it several times.
     */
    fun sendSharingMessage(
        receiverUserIdList: List<String>,
        text: String? = "",
        sendId: String = "",
        sharing: MessageSharingReq,
        callback: TapTapCallback<SendSharingMessageResult>? = null
    ) {
        val finalSendId = sendId.ifEmpty {
            UUID.randomUUID().toString()
        }
        for (receiverUserId in receiverUserIdList) {
            // 序列化失败时以固定文本代替
            val sharingJson = try {
                val json = TapJson.json
                json.encodeToString(json.serializersModule.serializer(typeOf<MessageSharingReq>()), sharing)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            } ?: "json convert error"
            RelationApi.sendSharingMessage(
                receiverUserId,
                finalSendId,
                text.orEmpty(),
                sharingJson,
                object : TapTapCallback<SendSharingMessageResult> {
                    override fun onSuccess(result: SendSharingMessageResult) {
                        // These store updates and code 2 reports run directly on the callback,
                        // once per returned message, outside viewModelScope.
                        for (message in result.list) {
                            MessengerDataStore.updateFriendsListBySendMessage(
                                receiverUserId,
                                message
                            )
                            TapRelationInternal.notifyMessageSendResult(
                                true, message, 2
                            )
                        }
                        // Inside the coroutine, callback runs first, then each message is marked
                        // as sent by this user before the list goes out through appendMessageList.
                        // The data store has already received the messages before this marking.
                        viewModelScope.launch {
                            callback?.onSuccess(result)
                            for (message in result.list) {
                                message.isSender = true
                            }
                            appendMessageList.emit(result.list)
                        }
                    }

                    override fun onFail(exception: TapTapException) {
                        // Failure notifies the caller, reports code 3 for finalSendId once per
                        // failing receiver, then shows a toast.
                        callback?.onFail(exception)
                        TapRelationInternal.notifyMessageSendResult(
                            false,
                            MessageItem(sendMessageId = finalSendId),
                            3
                        )
                        showToast(exception.message ?: "发送失败")
                    }
                }
            )
        }
    }

    /**
     * 设置/取消用户免打扰
     */
    fun setMute(userId: String?, mute: Boolean) {
        // A null or empty userId returns silently. The result is only shown as a toast, and no
        // field is updated.
        if (userId.isNullOrEmpty()) return
        RelationApi.setMute(
            userId, mute,
            object : TapTapCallback<Unit> {
                override fun onSuccess(result: Unit) {
                    showToast("设置免打扰成功")
                }

                override fun onFail(exception: TapTapException) {
                    showToast("设置免打扰失败")
                }
            }
        )
    }

    /**
     * 设置是否接收消息
     */
    fun setNotificationSetting(enable: Boolean) {
        RelationApi.setNotificationSetting(
            enable,
            object : TapTapCallback<Unit> {
                override fun onSuccess(result: Unit) {
                    // The local notification setting changes only after the server accepts the new
                    // value. Failure leaves it unchanged and shows nothing.
                    TapRelationInternal.isNotificationEnable = enable
                }

                override fun onFail(exception: TapTapException) {
                }
            }
        )
    }

    /**
     * 取消关注用户
     *
     * @param sdkUserId 用户的sdkUserId
     */
    fun unfollowUser(sdkUserId: String, page: String) {
        RelationApi.unfollowUser(sdkUserId, object : TapTapCallback<FriendsFollowItem> {
            override fun onSuccess(result: FriendsFollowItem) {
                viewModelScope.launch {
                    // Mirrors followUser: an UnfollowEvent with action not_follow is submitted
                    // before anything is emitted.
                    val event = UnfollowEvent.Builder()
                        .action("not_follow")
                        .page(page)
                        .objectType("user")
                        .putExtras("follow_sdk_user_id", sdkUserId)
                        .build()
                    event.submit()

                    // The friend is removed from MessengerDataStore using the id returned in
                    // result, not the requested sdkUserId, before unfollowResult emits.
                    MessengerDataStore.removeFriend(result.sdkUserId)
                    unfollowResult.emit(result)
                }
            }

            override fun onFail(exception: TapTapException) {
                showToast(exception.message)
                viewModelScope.launch {
                    // Failure emits a FriendsFollowItem built from false, true and the requested
                    // id, after showing the exception message as a toast.
                    unfollowResult.emit(FriendsFollowItem(false, true, sdkUserId))
                }
            }
        })
    }
}
