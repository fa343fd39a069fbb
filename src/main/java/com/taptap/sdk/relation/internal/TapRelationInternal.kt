/*
 * The relation module's shared state and entry points: the region and client id set at start, the
 * signed-in user and the TapTap links read once a player signs in, the friend being chatted with,
 * the registered callbacks (realtime pushes, send results, keyboard) and the openers that start the
 * messenger's activities. Realtime pushes from the IM connection are handed to the realtime
 * callbacks on realtimeMessageScope.
 */
package com.taptap.sdk.relation.internal

import android.content.Intent
import com.taptap.sdk.bifrost.internal.IMManager
import com.taptap.sdk.bifrost.internal.Message
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.appendSessionPlaceholder
import com.taptap.sdk.relation.internal.extensions.runAsync
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.extensions.toNotificationMessage
import com.taptap.sdk.relation.internal.logger.logError
import com.taptap.sdk.relation.internal.logger.logInfo
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessengerToken
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeFollowMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage
import com.taptap.sdk.relation.internal.model.SdkUserInfo
import com.taptap.sdk.relation.internal.model.UserSettingResponse
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import com.taptap.sdk.relation.internal.ui.widgets.notification.MessengerNotificationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object TapRelationInternal {
    private const val PORTRAIT_MESSENGER = "com.taptap.sdk.relation.internal.ui.portrait.PortraitMessengerActivity"
    private const val LANDSCAPE_MESSENGER = "com.taptap.sdk.relation.internal.ui.landscape.LandscapeMessengerActivity"

    /** The messenger's pages, as PortraitMessengerActivity reads KEY_TARGET_PAGE. */
    private const val PAGE_FRIENDS_LIST = 1
    private const val PAGE_USER_CARD = 3
    private const val PAGE_APPLY_LIST = 4

    private val initializerService by lazy {
        ServiceManager.getService(InitializerService::class.java)
    }

    private val loginService by lazy {
        ServiceManager.getService(LoginService::class.java)
    }

    var region: RegionType = RegionType.CN

    var clientId: String = ""

    /** The signed-in player, read from the server after sign-in. */
    var currentUser: SdkUserInfo = SdkUserInfo()

    /** The friend whose chat is open. */
    var currentChattingFriend: FriendsListItem = FriendsListItem()

    /** The friend whose chat the friends list opens once it is shown (startMessenger). */
    var anchorFriendId: String = ""

    /** The friend whose chat was open last. */
    var lastChatFriendId: String = ""

    /** Whether the in-app banner shows new messages. */
    var isNotificationEnable: Boolean = true

    val tapAppId: String
        get() = initializerService?.appId?.toString() ?: ""

    var goTapUri: String = ""
        private set

    var goTapUrl: String = ""
        private set

    var goTapAddFriendUri: String = ""
        private set

    var goTapNotificationUri: String = ""
        private set

    /** Realtime pushes are handled here, on the main thread, one at a time. */
    val realtimeMessageScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val realtimeMessageCallbacks = CopyOnWriteArrayList<RealtimeMessageCallback>()
    private val messageStateCallbacks = CopyOnWriteArrayList<MessageSendStateCallback>()
    private val keyboardChangeCallbacks = CopyOnWriteArrayList<KeyboardChangeCallback>()

    private val loginCallback = object : TapTapLoginCallback {
        override fun onLoginStatusChange(status: Int) {
            logInfo("loginCallback: status=$status")
            if (status == 200001) {
                doOnLoggedIn()
            }
        }
    }

    /** Follows sign-in, a player still signed in from before included, and the realtime pushes. */
    fun onInit() {
        loginService?.registerTapLoginCallback(loginCallback)
        if (loginService?.currentTapAccount != null) {
            doOnLoggedIn()
        }
        realtimeMessageScope.launch {
            IMManager.getInstance().messageDispatcher.messages.collect { onRealtimeMessage(it) }
        }
    }

    /**
     * Reads the links of the TapTap app and site, the signed-in player, the banner setting and the
     * IM token.
     */
    fun doOnLoggedIn() {
        val relationUri = initializerService?.getRelationUrl("uri") ?: ""
        val relationUrl = initializerService?.getRelationUrl("browser") ?: ""
        goTapUri = if (relationUri.isEmpty()) "" else relationUri.appendSessionPlaceholder()
        goTapUrl = if (relationUrl.isEmpty()) "" else relationUrl.appendSessionPlaceholder(true)
        goTapAddFriendUri = initializerService?.relationAddFriendUrl ?: ""
        goTapNotificationUri = initializerService?.getRelationUrl("notification") ?: ""
        runAsync { fetchSdkUser() }
        RelationApi.getNotificationSetting(object : TapTapCallback<UserSettingResponse> {
            override fun onSuccess(result: UserSettingResponse) {
                isNotificationEnable = result.bannerNotice
            }

            override fun onFail(exception: TapTapException) {
                logError("getNotificationSetting failed", exception)
            }
        })
        RelationApi.fetchMessengerToken(object : TapTapCallback<MessengerToken> {
            override fun onSuccess(result: MessengerToken) {
                onFetchImToken(result)
            }

            override fun onFail(exception: TapTapException) {
                logError("fetchMessengerToken failed", exception)
            }
        })
    }

    /** Connects the realtime IM service with a new token. */
    fun onFetchImToken(token: MessengerToken) {
        IMManager.getInstance().connect(token.serviceName, token.url, token.token)
    }

    private suspend fun onRealtimeMessage(message: Message) {
        when (message) {
            is RealtimeChatMessage -> {
                realtimeMessageCallbacks.forEach { it.onRealtimeChatMessageReceived(message) }
                runOnMain { MessengerNotificationManager.showNotification(message.toNotificationMessage()) }
            }
            is RealtimeMuteMessage -> realtimeMessageCallbacks.forEach { it.onRealtimeMuteMessageReceived(message) }
            is RealtimeNewFriendMessage -> realtimeMessageCallbacks.forEach { it.onRealtimeNewFriendMessageReceived(message) }
            is RealtimeSendMessage -> realtimeMessageCallbacks.forEach { it.onRealtimeSendMessageReceived(message) }
            is RealtimeFollowMessage -> {
                MessengerDataStore.followCount.value += 1
                runOnMain { MessengerNotificationManager.showNotification(message.toNotificationMessage()) }
            }
        }
    }

    /** Opens the messenger on the friends list; with a user id, on the chat with that friend. */
    fun startMessenger(sdkUserId: String = "") {
        anchorFriendId = sdkUserId
        openMessenger(PAGE_FRIENDS_LIST)
    }

    /** Opens the user card of the player with the given union (sdk user) id over the messenger. */
    fun showUserCard(unionId: String) {
        openMessenger(PAGE_USER_CARD, unionId)
    }

    /** Opens the messenger on the new-followers list. */
    fun openApplyList() {
        openMessenger(PAGE_APPLY_LIST)
    }

    private fun openMessenger(targetPage: Int, unionId: String = "") {
        MessengerDataStore.fetchEmojiGroup()
        val context = TapTapKit.context
        val intent = Intent()
            .setClassName(context, if (isLandscape()) LANDSCAPE_MESSENGER else PORTRAIT_MESSENGER)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("KEY_TARGET_PAGE", targetPage)
            .putExtra("KEY_UNION_ID", unionId)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            logError("open messenger failed", e)
        }
    }

    fun registerRealtimeMessageCallback(callback: RealtimeMessageCallback) {
        realtimeMessageCallbacks.addIfAbsent(callback)
    }

    fun unregisterRealtimeMessageCallback(callback: RealtimeMessageCallback) {
        realtimeMessageCallbacks.remove(callback)
    }

    fun registerMessageStateCallback(callback: MessageSendStateCallback) {
        messageStateCallbacks.addIfAbsent(callback)
    }

    fun unregisterMessageStateCallback(callback: MessageSendStateCallback) {
        messageStateCallbacks.remove(callback)
    }

    fun registerKeyboardChangeCallback(callback: KeyboardChangeCallback) {
        keyboardChangeCallbacks.addIfAbsent(callback)
    }

    fun unregisterKeyboardChangeCallback(callback: KeyboardChangeCallback) {
        keyboardChangeCallbacks.remove(callback)
    }

    /** Tells the send-state callbacks, on the main thread, how a send ended (2 sent, 3 failed). */
    fun notifyMessageSendResult(success: Boolean, message: MessageItem, state: Int) {
        runOnMain {
            messageStateCallbacks.forEach { it.onSendMessageResult(success, message, state) }
        }
    }

    fun notifyKeyboardHeightChange(maxHeight: Int, height: Int) {
        keyboardChangeCallbacks.forEach { it.onKeyboardHeightChanged(maxHeight, height) }
    }

    fun notifyKeyboardShow() {
        keyboardChangeCallbacks.forEach { it.onKeyboardShow() }
    }

    fun notifyKeyboardHidden() {
        keyboardChangeCallbacks.forEach { it.onKeyboardHidden() }
    }
}
