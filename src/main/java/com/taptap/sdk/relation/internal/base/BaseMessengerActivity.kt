/*
 * Base activity for messenger screens: it draws content under transparent system bars, picks light
 * or dark bar icons from night mode, tracks the keyboard through window insets, and feeds realtime
 * relation events into a shared view model and data store. onCreate runs the immersive setup. It
 * then installs an insets listener on the decor view that pads the content and reports keyboard
 * height and visibility to TapRelationInternal. Finally it fetches quick messages and registers
 * the realtime callback, which onDestroy unregisters. API 30 and above use WindowInsetsController,
 * while older versions write systemUiVisibility flags. onConfigurationChanged reapplies the icon
 * appearance so a night mode switch takes effect, and subclasses call showSystemBars to enter or
 * leave full-screen preview.
 */
package com.taptap.sdk.relation.internal.base

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.RealtimeMessageCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.FriendsList
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.RealtimeNewFriendMessage
import com.taptap.sdk.relation.internal.model.RealtimeSendMessage
import com.taptap.sdk.relation.internal.viewmodel.MessengerViewModel
import kotlinx.coroutines.launch

/**
 * 消息页面基类，处理沉浸式状态栏和系统 UI 控制
 * 支持夜间模式自适应系统状态栏颜色
 * 通过窗口监听器控制系统栏显示/隐藏，用于全屏预览功能
 */
open class BaseMessengerActivity : AppCompatActivity() {
    /**
     * Scoped to this activity by viewModels(). Its flows receive every realtime event below, and
     * its viewModelScope hosts the coroutines launched from network callbacks.
     */
    protected val viewModel: MessengerViewModel by viewModels()
    /**
     * Last keyboard state seen by the insets listener. It starts false, so the first visible IME
     * fires notifyKeyboardShow once, and later insets with the same state fire nothing.
     */
    private var isKeyboardVisible = false

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so events reach this
     * activity only during that span. The handlers are suspend functions, so they can emit to the
     * view model flows directly.
     */
    private val realtimeMessageCallback = object : RealtimeMessageCallback {
        override suspend fun onRealtimeChatMessageReceived(message: RealtimeChatMessage) {
            // When a reload is flagged, the message is fetched again by thread id and message id.
            // Otherwise the payload carried by the event is used as is.
            if (message.isReloadRequired) {
                RelationApi.multiGetMessage(
                    message.thread.threadId,
                    listOf(message.message.messageId),
                    object : TapTapCallback<ChatMessageList> {
                        override fun onSuccess(result: ChatMessageList) {
                            // The fetch result arrives in a plain callback, and emitting to a flow
                            // suspends, so a coroutine is launched in viewModelScope. That
                            // coroutine is cancelled if the view model is cleared.
                            viewModel.viewModelScope.launch {
                                // Runs before the emits in the same coroutine, so collectors of
                                // appendMessage see the friends list already updated.
                                MessengerDataStore.updateFriendsListByRealtimeMessage(message)
                                result.list.forEach { chatMessage ->
                                    if (TapRelationInternal.currentChattingFriend.user.sdkUserId == message.thread.threadId) {
                                        viewModel.appendMessage.emit(chatMessage)
                                    }
                                }
                            }
                        }

                        // A failed fetch leaves the data store and the flows unchanged for this
                        // event.
                        override fun onFail(exception: TapTapException) {
                        }

                    }
                )
            } else {
                // Unlike the reload path, the event itself goes to realtimeReceivedMessage instead
                // of each message going to appendMessage.
                MessengerDataStore.updateFriendsListByRealtimeMessage(message)
                viewModel.realtimeReceivedMessage.emit(message)
            }
        }

        override suspend fun onRealtimeMuteMessageReceived(message: RealtimeMuteMessage) {
            // The mute flag is changed in place on the cached friend whose sdkUserId equals the
            // sender. If no friend matches, only the event is emitted.
            val currentFriend = MessengerDataStore.getFriendsList()
                .firstOrNull { it.user.sdkUserId == message.senderId }
            currentFriend?.messageInboxInfo?.isMute = message.isMute
            viewModel.realtimeMuteMessage.emit(message)
        }

        override suspend fun onRealtimeNewFriendMessageReceived(message: RealtimeNewFriendMessage) {
            // Only the new friend's id is fetched. The result goes to the data store alone, and
            // nothing is emitted to the view model.
            RelationApi.multiGetFriends(
                listOf(message.friendUserId),
                object : TapTapCallback<FriendsList> {
                    override fun onSuccess(result: FriendsList) {
                        MessengerDataStore.appendFriendsList(result.list, true)
                    }

                    override fun onFail(exception: TapTapException) {
                    }

                })
        }

        override suspend fun onRealtimeSendMessageReceived(message: RealtimeSendMessage) {
            if (message.isReloadRequired) {
                RelationApi.multiGetMessage(
                    message.thread.threadId,
                    listOf(message.message.messageId),
                    object : TapTapCallback<ChatMessageList> {
                        override fun onSuccess(result: ChatMessageList) {
                            viewModel.viewModelScope.launch {
                                result.list.forEach { chatMessage ->
                                    if (TapRelationInternal.currentChattingFriend.user.sdkUserId == message.thread.threadId) {
                                        viewModel.appendMessage.emit(chatMessage)
                                    }

                                    // Runs for every fetched message whether or not it was shown,
                                    // so an empty result leaves the friends list untouched.
                                    MessengerDataStore.updateFriendsListBySendMessage(
                                        message.thread.threadId,
                                        chatMessage
                                    )
                                }
                            }
                        }

                        override fun onFail(exception: TapTapException) {
                        }
                    })
            } else {
                // Same filter as the reload path, applied to the message carried by the event.
                if (TapRelationInternal.currentChattingFriend.user.sdkUserId == message.thread.threadId) {
                    viewModel.appendMessage.emit(message.message)
                }

                MessengerDataStore.updateFriendsListBySendMessage(
                    message.thread.threadId,
                    message.message
                )
            }
        }
    }

    /**
     * 设置旧版系统栏外观（API < 30）
     */
    private fun setLegacySystemBarsAppearance() {
        // On API 30 and above this method does nothing; setSystemBarsAppearance covers those
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            try {
                // Night mode ANDs with the inverted LIGHT flags, which clears only those two bits.
                // Day mode ORs them in. Both keep the layout flags set earlier by
                // setupImmersiveMode.
                if (isNightMode()) {
                    // 夜间模式：使用白色图标
                    window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility and
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()) and
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                } else {
                    // 白天模式：使用深色图标
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 根据当前主题模式设置状态栏和导航栏颜色
     * 使用 Android R+ 的 setSystemBarsAppearance API
     */
    private fun setSystemBarsAppearance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val insetsController = window.insetsController
                if (insetsController != null) {
                    if (isNightMode()) {
                        // 深色模式：使用浅色状态栏图标（白色）
                        // 使用APPEARANCE_LIGHT_STATUS_BARS的反向标志来清除深色文字标志
                        val statusBarMask = android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        // The mask is a single bit, so mask.inv() and mask.inv() still has that
                        // bit at 0. setSystemBarsAppearance changes only bits inside the mask, so
                        // the call clears the light status flag and gives white icons.
                        val statusBarAppearance = statusBarMask.inv() // 添加浅色图标标志，清除深色文字标志

                        // 导航栏使用同样的逻辑
                        val navigationBarMask = android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        val navigationBarAppearance = navigationBarMask.inv() // 清除深色导航栏图标

                        insetsController.setSystemBarsAppearance(
                            statusBarAppearance and statusBarMask.inv(),
                            statusBarMask
                        )
                        // Same clearing for the navigation bar flag.
                        insetsController.setSystemBarsAppearance(
                            navigationBarAppearance and navigationBarMask.inv(),
                            navigationBarMask
                        )
                    } else {
                        // 浅色模式：使用深色状态栏图标（黑色）
                        val statusBarMask = android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        val statusBarAppearance = android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS

                        val navigationBarMask = android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        val navigationBarAppearance = android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS

                        // appearance or mask equals the mask itself, so the bit is set and the
                        // bars get dark icons.
                        insetsController.setSystemBarsAppearance(
                            statusBarAppearance or statusBarMask,
                            statusBarMask
                        )
                        insetsController.setSystemBarsAppearance(
                            navigationBarAppearance or navigationBarMask,
                            navigationBarMask
                        )
                    }
                }
            } catch (e: Exception) {
                // 忽略异常，保持默认状态
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置沉浸式状态栏和导航栏
     */
    private fun setupImmersiveMode() {
        try {
            // 让内容延伸到系统栏下方
            WindowCompat.setDecorFitsSystemWindows(window, false)

            // 设置状态栏和导航栏为透明
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.TRANSPARENT

            // Below API 30 the layout flags are assigned, replacing any earlier value, before
            // setLegacySystemBarsAppearance adds or removes only the icon bits. Doing it in this
            // order keeps both sets of flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+，通过 WindowInsetsController 控制
                window.decorView.post {
                    setSystemBarsAppearance()
                    // 设置系统栏行为：滑动时临时显示
                    val insetsController = window.insetsController
                    insetsController?.systemBarsBehavior = 
                        android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // Android 11 以下，通过 systemUiVisibility 控制
                window.decorView.systemUiVisibility = 
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                
                // 为低版本 API 设置状态栏和导航栏外观
                setLegacySystemBarsAppearance()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares only the night bits of uiMode. UI_MODE_NIGHT_NO and undefined both return false,
     * which leads to dark icons.
     */
    protected fun isNightMode(): Boolean {
        return (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
    }

    @SuppressLint("GestureBackNavigation")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 配置变化时更新系统栏颜色（适应夜间模式切换）
        try {
            // Mirrors setupImmersiveMode: posted on API 30 and above, applied directly below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.decorView.post {
                    setSystemBarsAppearance()
                }
            } else {
                setLegacySystemBarsAppearance()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. 让内容可以延伸到系统窗和状态栏区域（实现沉浸式）
        setupImmersiveMode()

        // 2. 使用 WindowInsetsControllerCompat 来管理 IME 和系统栏的行为
        val rootView = findViewById<View>(android.R.id.content)
        // This compat controller sets swipe-to-reveal behavior on every API level, including those
        // below 30 where the posted block in setupImmersiveMode does not run.
        val controller = WindowCompat.getInsetsController(window, rootView ?: window.decorView)
        controller?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // 3. 注册 WindowInsets 回调
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets ->
            // 获取各种 inset 信息
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

            // 检测键盘是否可见
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())

            // 计算 IME 高度
            var height = 0
            // height is the keyboard part above the navigation bar. Example: IME bottom 900 with a
            // visible 120 px nav bar gives 780; with no nav bar it gives 900; with the keyboard
            // hidden it stays 0.
            if (imeVisible) {
                // 检查是否有 navigation bar
                val navBarVisible = insets.isVisible(WindowInsetsCompat.Type.navigationBars())
                val navBarHeight = navigationBarInsets.bottom

                // The reported maxHeight is the larger of the IME bottom and the system bar
                // bottom. With the numbers above it is 900, and with the keyboard hidden it is
                // 120.
                if (navBarVisible && navBarHeight > 0) {
                    // 如果有 navigation bar，从 IME 高度中减去它
                    height = (imeInsets.bottom - navBarHeight).coerceAtLeast(0)
                } else {
                    // 如果没有 navigation bar，直接使用 IME 高度
                    height = imeInsets.bottom.coerceAtLeast(0)
                }
            }

            // 取最大值
            val maxHeight = imeInsets.bottom.coerceAtLeast(systemBars.bottom)

            // 通知键盘高度变化
            TapRelationInternal.notifyKeyboardHeightChange(maxHeight, height)

            // 检测键盘状态变化
            if (imeVisible != isKeyboardVisible) {
                // Show or hide is sent only on transitions, while the height notification above is
                // sent on every insets pass.
                isKeyboardVisible = imeVisible
                if (imeVisible) {
                    TapRelationInternal.notifyKeyboardShow()
                } else {
                    TapRelationInternal.notifyKeyboardHidden()
                }
            }

            // 应用内边距到内容视图，避免被系统栏遮挡
            v.setPadding(
                systemBars.left,
                statusBarInsets.top,
                systemBars.right,
                navigationBarInsets.bottom
            )

            // Returns a copy of the insets without consuming them, so child views still receive
            // them.
            WindowInsetsCompat.Builder(insets).build()
        }

        // 4. 初始化数据
        viewModel.fetchQuickMessage()
        // Registered after the view model is available. It must stay paired with the unregister in
        // onDestroy so the same callback instance is removed.
        TapRelationInternal.registerRealtimeMessageCallback(realtimeMessageCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        TapRelationInternal.unregisterRealtimeMessageCallback(realtimeMessageCallback)
    }

    // The friends' activity status is polled while a messenger is in front: one closing pauses
    // before the next one resumes.
    override fun onResume() {
        super.onResume()
        MessengerDataStore.activityStatusPoller.start()
    }

    override fun onPause() {
        super.onPause()
        MessengerDataStore.activityStatusPoller.stop()
    }

    /**
     * 显示或隐藏系统栏（用于全屏预览）
     */
    protected fun showSystemBars(show: Boolean) {
        try {
            // Hidden bars can still be revealed briefly by a swipe, because of the transient-bars
            // behavior set in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 的实现
                val insetsController = window.insetsController
                if (insetsController != null) {
                    if (show) {
                        insetsController.show(WindowInsetsCompat.Type.systemBars())
                    } else {
                        insetsController.hide(WindowInsetsCompat.Type.systemBars())
                    }
                }
            } else if (show) {
                // Android 11 以下的实现：显示系统栏，白天模式使用深色图标
                @Suppress("DEPRECATION")
                run {
                    // The show branch keeps layout-through-bars but leaves out the hide flags.
                    // Because the value replaces all previous flags, the icon flags are added
                    // again from night mode.
                    val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                    window.decorView.systemUiVisibility = if (!isNightMode()) {
                        flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    } else {
                        flags
                    }
                }
            } else {
                // Android 11 以下的实现：沉浸式隐藏系统栏，白天模式使用深色图标
                @Suppress("DEPRECATION")
                run {
                    // The hide branch adds HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY to the
                    // layout flags. The icon flags are chosen from night mode, as in the show
                    // branch.
                    val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

                    window.decorView.systemUiVisibility = if (!isNightMode()) {
                        flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    } else {
                        flags
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
