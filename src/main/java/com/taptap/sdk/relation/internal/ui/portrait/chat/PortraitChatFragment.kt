/*
 * Shows a one-to-one chat screen: a message list with pull-to-refresh paging, an input bar with
 * quick messages, emoji and more-action panels, and popups for chat settings and per-message copy
 * or delete. Message data arrives through flows and LiveData on the shared activity view model,
 * collected in registerObservers. Send results come back through callbacks registered with
 * TapRelationInternal and matched by a UUID generated at send time. The bottom panel area is one
 * container that hosts two child fragments. Its height comes from currentPanelType plus remembered
 * keyboard, emoji and more-action heights, which three keyboard detectors keep up to date, and
 * adjustInputActionContainerHeight is the one place that turns that state into a height. The chat
 * partner is the global TapRelationInternal.currentChattingFriend, read throughout and reset to an
 * empty item in onDestroyView.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.flyjingfish.openimagelib.beans.DownloadParams
import com.flyjingfish.openimagelib.OpenImage
import com.taptap.sdk.components.support.popupwindow.CommonPopupWindow
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentPortraitChatBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.logger.logError
import com.taptap.sdk.relation.internal.model.ActivityLabel
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.ui.input.InputEmojiFragment
import com.taptap.sdk.relation.internal.ui.input.InputMoreActionFragment
import com.taptap.sdk.relation.internal.ui.message.MessageItemDecoration
import com.taptap.sdk.relation.internal.ui.message.MessageListAdapter
import com.taptap.sdk.relation.internal.ui.message.OnQuickMessageItemClickListener
import com.taptap.sdk.relation.internal.ui.message.QuickMessageAdapter
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.HintItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.MessagePopupDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.TextItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate
import com.taptap.sdk.relation.internal.utils.copyText2Clipboard
import com.taptap.sdk.relation.internal.utils.findFirstFullyVisibleItemPosition
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Screen state lives in plain fields rather than a view model. The panel type and the remembered
 * heights below are read and written by click handlers, three keyboard detectors and posted
 * runnables. Each change to currentPanelType is followed by a call to
 * adjustInputActionContainerHeight so the container matches it.
 */
internal class PortraitChatFragment : BaseMessengerFragment() {
    /**
     * The binding is produced by the LifecycleAwareViewBinding delegate from the fragment's own
     * layoutInflater. onCreateView only returns its root.
     */
    internal val binding: FragmentPortraitChatBinding by LifecycleAwareViewBinding {
        FragmentPortraitChatBinding.inflate(layoutInflater)
    }
    /**
     * Both adapters are built when the fragment object is constructed, so they survive view
     * re-creation. initMessageList empties the message list each time a view is set up, and
     * quick-message data arrives only through the observer in registerObservers.
     */
    internal val messageAdapter = MessageListAdapter(this)
    private val quickMessageAdapter = QuickMessageAdapter(this)
    /**
     * The two panel fragments are created on first access and then stay the same instances for
     * this fragment's lifetime. initChildFragments and the recovery paths re-add these same
     * objects instead of creating new ones.
     */
    internal val moreActionFragment by lazy { InputMoreActionFragment() }
    internal val emojiFragment by lazy { InputEmojiFragment() }
    /**
     * Cursor for the next older page of history. Each successful fetch overwrites it with
     * result.prevPage, and the pull-to-refresh handler passes it back to fetchChatMessageList.
     */
    private var prevPage = ""
    /**
     * Shared by the first fetch and every pull-to-refresh. The same object is passed each time, so
     * results are not told apart by request.
     */
    private val messageRequestCallback =
        object : TapTapCallback<ChatMessageList> {
            override fun onSuccess(result: ChatMessageList) {
                // The cursor is stored before the view check, so it is kept even when the UI is no
                // longer updated.
                prevPage = result.prevPage
                if (view == null) return
                binding.portraitChatRv.finishRefresh()
                // Pull-to-refresh stays enabled only while the result carried a non-empty
                // prevPage. Once a page comes back with an empty cursor, refresh is switched off.
                binding.portraitChatRv.setActionEnable(isRefreshEnable = result.prevPage.isNotEmpty())
            }

            override fun onFail(exception: TapTapException) {
                if (view == null) return
                binding.portraitChatRv.finishRefresh()
            }
        }
    /**
     * Registered in initData and removed in onDestroyView. It receives results for every sent
     * message and acts only on those whose sendMessageId matches an entry already in the adapter
     * list.
     */
    private val messageSendStateCallback =
        object : MessageSendStateCallback {
            override fun onSendMessageResult(
                success: Boolean,
                message: MessageItem,
                sendState: Int,
            ) {
                // The match uses sendMessageId, the UUID this fragment generated when sending, not
                // the messageId. When nothing matches, the result is ignored.
                val list =
                    messageAdapter.messageList.firstOrNull { it.sendMessageId == message.sendMessageId }
                        ?: return
                val index = messageAdapter.messageList.indexOf(list)
                // A sent message replaces the old entry at the same index, so the row keeps its
                // position; a failure (which carries only the send id) keeps the local entry, so
                // it can be resent. Either gets sendState. That index is handed to
                // onSendMessageResultOnMain through runOnMain.
                messageAdapter.messageList[index] = (if (success) message else list).apply { sendParams.sendState = sendState }
                runOnMain(onSendMessageResultOnMain(this@PortraitChatFragment, index))
            }
        }

    // 软键盘高度
    private var lastKeyboardHeight = 0

    // 保存一个软件盘高度，键盘弹出高度计算不允许为0
    private var lastValidKeyboardHeight = 0

    // 表情面板高度
    private var emojiPanelHeight = 0

    // 更多操作面板高度
    private var moreActionsPanelHeight = 0

    // 当前活跃的面板类型
    internal enum class PanelType {
        /**
         * currentPanelType is saved as its ordinal and read back with values()[...]. Reordering
         * these constants therefore changes what a restored state means.
         */
        NONE, KEYBOARD, EMOJI, MORE_ACTIONS
    }

    // 当前显示的面板
    internal var currentPanelType = PanelType.NONE

    // 保存表情面板切换到键盘时的高度
    private var emojiToKeyboardHeight = 0

    // 标记是否从表情面板切换到键盘
    private var switchingFromEmojiToKeyboard = false

    /**
     * Holds the most recent settings popup from the top-bar more button. Each click builds a new
     * one and overwrites this reference.
     */
    internal var popupWindow: PopupWindow? = null

    /**
     * One of three keyboard detectors, together with the window insets listener and
     * globalLayoutListener, that apply nearly the same state changes. Only globalLayoutListener
     * skips work when the type is already KEYBOARD. Registered in initEdit and unregistered in
     * onDestroyView.
     */
    private val keyboardChangeCallback =
        object : KeyboardChangeCallback {
            override fun onKeyboardHeightChanged(
                previous: Int,
                height: Int,
            ) {
                // A positive height counts as the keyboard being shown; zero or below counts as
                // hidden.
                if (height > 0) {
                    // 保存最新的键盘高度
                    lastKeyboardHeight = height

                    // 计算实际的键盘高度（去除导航栏）
                    val actualKeyboardHeight = height - getNavigationBarHeight()

                    // 只有当计算出的键盘高度大于100像素时才认为是有效的
                    if (actualKeyboardHeight > 100 && lastValidKeyboardHeight <= 0) {
                        // Example: a height of 900 with a 126 px navigation bar gives 774. That is
                        // above 100, so if nothing is stored yet it becomes the height the
                        // container reserves for the keyboard. A later report of 1000 leaves 774
                        // in place.
                        lastValidKeyboardHeight = actualKeyboardHeight
                        Log.d(TAG, "保存有效键盘高度: $lastValidKeyboardHeight")
                    }

                    // Set before resizing, because the posted block in
                    // adjustInputActionContainerHeight reads currentPanelType when it runs and
                    // must choose a keyboard branch.
                    currentPanelType = PanelType.KEYBOARD

                    // 如果是从表情面板切换到键盘，重置相关标志
                    if (switchingFromEmojiToKeyboard) {
                        Log.d(TAG, "键盘已显示，重置从表情面板切换到键盘的标志")
                        // 延迟重置标志，确保键盘高度变化能完全处理完成
                        binding.bottom.portraitChatInputEdit.postDelayed({
                            // After 300 ms the emoji-to-keyboard transition ends. Clearing the
                            // flag and the saved height moves the container from the held emoji
                            // height to the keyboard height.
                            switchingFromEmojiToKeyboard = false
                            emojiToKeyboardHeight = 0
                            adjustInputActionContainerHeight(true)
                        }, 300)
                    } else {
                        adjustInputActionContainerHeight(true)
                    }

                    // 键盘显示后滚动到最新消息
                    if (messageAdapter.itemCount > 0) {
                        // Posted so the scroll runs after the pending layout change. itemCount - 1
                        // is the newest message.
                        binding.portraitChatRv.post {
                            binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
                        }
                    }
                } else {
                    // A hide report is acted on only when the keyboard was the current panel.
                    // switchToEmoji and switchToMoreAction set their own type before the keyboard
                    // closes, so the container they are filling is not collapsed here.
                    if (currentPanelType == PanelType.KEYBOARD) {
                        currentPanelType = PanelType.NONE

                        // 重置键盘状态标志
                        if (switchingFromEmojiToKeyboard) {
                            switchingFromEmojiToKeyboard = false
                            emojiToKeyboardHeight = 0
                        }
                        // With the type now NONE, the posted block computes a height of 0 and
                        // hides the container.
                        adjustInputActionContainerHeight(false)
                    }
                }
            }
        }
    override val trackPage: String = "message_detail"

    /**
     * Tracking context that names the chat partner by sdkUserId. The settings click and the
     * message copy and delete clicks reuse it.
     */
    override val trackCtxMap: MutableMap<String, String>
        get() = mutableMapOf(
            "message_obj_type" to "userMsg",
            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId,
        )

    override fun initElementTrackers() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view comes from the binding delegate; the supplied inflater and container are not
        // used.
        return binding.root
    }

    /**
     * Teardown order matters. The unread count is cleared with the current friend's id before
     * currentChattingFriend is replaced by an empty FriendsListItem; after that, any reader of
     * that global sees no friend.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        
        // 移除全局布局监听器
        try {
            view?.let {
                // Removal needs the same listener instance that onViewCreated added.
                // globalLayoutListener is a property, so both calls see one object.
                it.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
                Log.d(TAG, "成功移除全局布局监听器")
            }
        } catch (e: Exception) {
            Log.e(TAG, "移除全局布局监听器失败: ${e.message}")
        }
        
        // Reads the friend id that the last line of this method resets, so it must stay before
        // that assignment.
        RelationApi.clearUnread(TapRelationInternal.currentChattingFriend.user.sdkUserId)
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
        TapRelationInternal.unregisterMessageStateCallback(messageSendStateCallback)
        // onStop runs before onDestroyView, so its draft save still uses the real friend id before
        // this reset.
        TapRelationInternal.currentChattingFriend = FriendsListItem()
    }

    /**
     * The keys written here are read back in both onViewCreated and onViewStateRestored. The panel
     * type is stored as its ordinal.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("lastKeyboardHeight", lastKeyboardHeight)
        outState.putInt("lastValidKeyboardHeight", lastValidKeyboardHeight)
        outState.putInt("emojiPanelHeight", emojiPanelHeight)
        outState.putInt("moreActionsPanelHeight", moreActionsPanelHeight)
        outState.putInt("currentPanelType", currentPanelType.ordinal)
    }

    override fun onStop() {
        super.onStop()
        // The draft is written even when empty, so clearing the input also replaces an older
        // draft. initEdit reads it back under the same friend id.
        val text = binding.bottom.portraitChatInputEdit.text.toString()
        MessengerDataStore.setDraft(TapRelationInternal.currentChattingFriend.user.sdkUserId, text)
    }

    /**
     * Setup order: resize mode first, then the child fragments, then views and data. Deferred
     * measurement, state restore and the keyboard listeners follow.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Adjust-resize shrinks the window when the keyboard opens. globalLayoutListener measures
        // this through getWindowVisibleDisplayFrame, and the root layout listener in
        // initMessageList reacts to it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The child fragments must exist before initViews, because initEdit may call switchToInput
        // for a saved draft, and that hides them with commitNow.
        initChildFragments()
        initViews()
        initData()
        
        // 立即进行第一次测量
        view.post {
            // measurePanelHeights needs binding.root.width, which is 0 before the first layout, so
            // it is posted and then retried after 300 ms.
            measurePanelHeights()
            Log.d(TAG, "视图创建后第一次测量面板高度")
            
            // 再进行第二次测量
            view.postDelayed({
                // Any measure that runs to the end lifts heights under 200 to a third of the
                // screen. A height can only still be 0 or below here if measurePanelHeights
                // returned early because a panel's view did not exist yet, and that case gets one
                // more try 500 ms later.
                measurePanelHeights()
                Log.d(TAG, "视图创建后第二次测量面板高度")
                
                // 如果面板高度仍未设置，进行第三次测量
                if (emojiPanelHeight <= 0 || moreActionsPanelHeight <= 0) {
                    view.postDelayed({
                        measurePanelHeights()
                        Log.d(TAG, "视图创建后第三次测量面板高度")
                    }, 500)
                }
            }, 300)
        }

        // Restore path after recreation. The saved sizes are read back so the container can take a
        // height before anything is measured again.
        if (savedInstanceState != null) {
            lastValidKeyboardHeight = savedInstanceState.getInt("lastValidKeyboardHeight", 0)
            emojiPanelHeight = savedInstanceState.getInt("emojiPanelHeight", 0)
            moreActionsPanelHeight = savedInstanceState.getInt("moreActionsPanelHeight", 0)
            // The ordinal saved by onSaveInstanceState is turned back into a PanelType; the
            // default of 0 is NONE.
            currentPanelType = PanelType.values()[savedInstanceState.getInt("currentPanelType", 0)]

            Log.d(TAG, "恢复状态 - 键盘高度: $lastValidKeyboardHeight, 表情面板高度: $emojiPanelHeight, " +
                      "更多操作面板高度: $moreActionsPanelHeight, 当前面板类型: $currentPanelType")

            // 确保有有效的键盘高度值
            if (lastValidKeyboardHeight <= 0 && emojiPanelHeight > 0) {
                // Without a stored keyboard height, a panel height stands in. For example, emoji
                // 800 with keyboard 0 gives 800, so a restored KEYBOARD state still reserves space
                // before the keyboard reports.
                lastValidKeyboardHeight = emojiPanelHeight
            } else if (lastValidKeyboardHeight <= 0 && moreActionsPanelHeight > 0) {
                lastValidKeyboardHeight = moreActionsPanelHeight
            }

            // 延迟执行恢复状态
            view.post {
                // 根据保存的状态恢复
                when (currentPanelType) {
                    // Replayed inside a post so the child fragments and views have been laid out
                    // when the switch methods run.
                    PanelType.KEYBOARD -> {
                        switchToInput()
                    }
                    PanelType.EMOJI -> {
                        // The emoji icon doubles as the way back to the keyboard, so it shows the
                        // keyboard drawable whenever the emoji panel is up.
                        binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.input_keyboard_icon)
                        switchToEmoji()
                    }
                    PanelType.MORE_ACTIONS -> {
                        switchToMoreAction()
                    }
                    PanelType.NONE -> {
                        resetActionContainer()
                    }
                }
            }
        }

        // Second keyboard detector, driven by window insets. Its shown branch mirrors
        // keyboardChangeCallback but also needs the IME to report itself visible. Its hidden
        // branch needs the IME reported not visible while KEYBOARD is current.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            try {
                val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                // Bottom IME inset in pixels. The navigation bar height is subtracted from it
                // before it can be stored as the valid keyboard height.
                val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom

                if (isKeyboardVisible && imeHeight > 0) {
                    // 保存最新的键盘高度
                    lastKeyboardHeight = imeHeight
                    
                    // 计算实际的键盘高度（去除导航栏）
                    val actualKeyboardHeight = imeHeight - getNavigationBarHeight()
                    
                    // 只有当计算出的键盘高度大于100像素时才认为是有效的
                    if (actualKeyboardHeight > 100 && lastValidKeyboardHeight <= 0) {
                        lastValidKeyboardHeight = actualKeyboardHeight
                        Log.d(TAG, "WindowInsets - 保存有效键盘高度: $lastValidKeyboardHeight")
                    }
                    
                    // Marking KEYBOARD here is what allows a later hide report to collapse the
                    // container.
                    currentPanelType = PanelType.KEYBOARD

                    // 如果是从表情面板切换到键盘，重置相关标志
                    if (switchingFromEmojiToKeyboard) {
                        Log.d(TAG, "WindowInsets - 键盘已显示，重置从表情面板切换到键盘的标志")
                        // 延迟重置标志，确保键盘高度变化能完全处理完成
                        binding.bottom.portraitChatInputEdit.postDelayed({
                            switchingFromEmojiToKeyboard = false
                            emojiToKeyboardHeight = 0
                            adjustInputActionContainerHeight(true)
                        }, 300)
                    } else {
                        adjustInputActionContainerHeight(true)
                    }

                    // 键盘显示后滚动到最新消息
                    if (messageAdapter.itemCount > 0) {
                        binding.portraitChatRv.post {
                            binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
                        }
                    }
                } else if (!isKeyboardVisible && currentPanelType == PanelType.KEYBOARD) {
                    // Dropping from KEYBOARD to NONE also clears any unfinished emoji-to-keyboard
                    // transition, so the collapse below is not held open.
                    currentPanelType = PanelType.NONE

                    // 重置键盘状态标志
                    if (switchingFromEmojiToKeyboard) {
                        switchingFromEmojiToKeyboard = false
                        emojiToKeyboardHeight = 0
                    }
                    adjustInputActionContainerHeight(false)
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, so the insets are still returned.
                Log.e(TAG, "WindowInsets处理异常: ${e.message}")
            }
            // The insets are returned unchanged, so child views still receive them.
            insets
        }
        
        // 添加全局布局监听器来检测软键盘状态
        try {
            // Third detector; it is removed again in onDestroyView.
            view.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            Log.d(TAG, "成功添加全局布局监听器")
        } catch (e: Exception) {
            Log.e(TAG, "添加全局布局监听器失败: ${e.message}")
        }
    }

    /**
     * Reads the same keys as onViewCreated, this time including lastKeyboardHeight, and switches
     * panels right away rather than in a post.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            lastKeyboardHeight = it.getInt("lastKeyboardHeight", 0)
            lastValidKeyboardHeight = it.getInt("lastValidKeyboardHeight", 0)
            emojiPanelHeight = it.getInt("emojiPanelHeight", 0)
            moreActionsPanelHeight = it.getInt("moreActionsPanelHeight", 0)
            currentPanelType = PanelType.values()[it.getInt("currentPanelType", 0)]

            when (currentPanelType) {
                PanelType.KEYBOARD -> switchToInput()
                PanelType.EMOJI -> switchToEmoji()
                PanelType.MORE_ACTIONS -> switchToMoreAction()
                PanelType.NONE -> resetActionContainer()
            }
        }
    }

    override fun registerObservers() {
        activityViewModel.run {
            quickMessageList.observe(this@PortraitChatFragment) {
                // An empty list hides the row. A non-empty list only fills the adapter and leaves
                // visibility to resetActionContainer, which shows the row after a delay.
                if (it.isEmpty()) {
                    binding.bottom.portraitChatQuickMessageRv.gone()
                } else {
                    quickMessageAdapter.setData(it)
                }
            }
            lifecycleScope.launch {
                // collectLatest cancels the handling of a value still in progress when a newer one
                // arrives. Only the handling of the latest message list is sure to finish.
                chatMessageList.collectLatest(
                    chatMessageListCollector(
                        this@PortraitChatFragment
                    )
                )
            }
            lifecycleScope.launch { appendMessage.collectLatest(appendMessageCollector(this@PortraitChatFragment)) }
            lifecycleScope.launch { appendMessageList.collectLatest(appendMessageListCollector(this@PortraitChatFragment)) }
            lifecycleScope.launch { unfollowResult.collectLatest(unfollowResultCollector(this@PortraitChatFragment)) }
            // History pages use collect instead of collectLatest. Every older page is handled in
            // full and in arrival order, rather than being cut short by the next one.
            lifecycleScope.launch { appendHistoryMessageList.collect(appendHistoryMessageListCollector(this@PortraitChatFragment)) }
            lifecycleScope.launch { realtimeReceivedMessage.collectLatest(realtimeReceivedMessageCollector(this@PortraitChatFragment)) }
            lifecycleScope.launch { selectEmoji.collectLatest(selectEmojiCollector(this@PortraitChatFragment)) }
            lifecycleScope.launch { realtimeMuteMessage.collectLatest(
                realtimeMuteMessageCollector(
                    this@PortraitChatFragment
                )
            ) }
            // These two flows are read from the MessengerDataStore object rather than the activity
            // view model.
            lifecycleScope.launch { MessengerDataStore.chattingFriendActivityStatus.collectLatest(chattingFriendActivityStatusCollector(this@PortraitChatFragment)) }
            lifecycleScope.launch { MessengerDataStore.setAlias.collectLatest(setAliasCollector(this@PortraitChatFragment)) }
        }
    }

    /**
     * Order: the edit box first (keyboard callback and draft restore), then click handlers, then
     * the message list with its first fetch, then the quick-message row.
     */
    private fun initViews() {
        initEdit()
        initClickListeners()
        initMessageList()
        initQuickMessageList()
    }

    private fun initData() {
        // Paired with the unregister call in onDestroyView.
        TapRelationInternal.registerMessageStateCallback(messageSendStateCallback)
    }

    private fun initQuickMessageList() {
        // Quick messages scroll horizontally in a single row above the input.
        binding.bottom.portraitChatQuickMessageRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.bottom.portraitChatQuickMessageRv.adapter = quickMessageAdapter
        quickMessageAdapter.setOnItemClickListener(
            object : OnQuickMessageItemClickListener {
                override fun onQuickMessageClick(
                    quickMessage: QuickMessage,
                    position: Int,
                ) {
                    // A fresh UUID for each tap links this send to its own result callback.
                    val messageId = UUID.randomUUID().toString()
                    // The per-message callback is registered before the send starts, so a result
                    // cannot arrive while nothing is listening for this id.
                    TapRelationInternal.registerMessageStateCallback(
                        quickMessageSendCallback(
                            messageId,
                            quickMessage,
                            position
                        )
                    )
                    // A quick message with an empty sharing object type goes out as plain text.
                    // Otherwise it is sent as sharing content to a one-item recipient list holding
                    // the current friend.
                    if (quickMessage.sharing.messageParams.objType.isEmpty()) {
                        activityViewModel.sendMessage(
                            TapRelationInternal.currentChattingFriend.user.sdkUserId,
                            messageId,
                            quickMessage.text,
                        )
                    } else {
                        activityViewModel.sendSharingMessage(
                            listOf(TapRelationInternal.currentChattingFriend.user.sdkUserId),
                            sendId = messageId,
                            sharing = quickMessage.sharing,
                        )
                    }
                }
            },
        )
    }

    private fun initEdit() {
        // Paired with unregisterKeyboardChangeCallback in onDestroyView.
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)
        val draft = MessengerDataStore.getDraft(TapRelationInternal.currentChattingFriend.user.sdkUserId)
        if (draft.isNotEmpty()) {
            // The draft is loaded before the TextWatcher below is attached, so the watcher does
            // not fire for it. That is why the send and more-action visibility is switched by hand
            // here; switchToInput then opens the keyboard.
            binding.bottom.portraitChatInputEdit.text.clear()
            binding.bottom.portraitChatInputEdit.text.append(draft)
            binding.bottom.portraitChatSendButton.visible()
            binding.bottom.portraitChatMoreActionIcon.gone()
            switchToInput()
        }
        // Gaining focus always opens the container and hides both panels and the quick-message
        // row. commitAllowingStateLoss lets this run even after state has been saved. The
        // container height is set elsewhere, by switchToInput or the keyboard detectors.
        binding.bottom.portraitChatInputEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // 显示输入操作容器
                binding.bottom.portraitChatInputActionContainer.visible()
                // 确保快捷消息列表隐藏
                binding.bottom.portraitChatQuickMessageRv.gone()
                
                childFragmentManager.beginTransaction()
                    .hide(emojiFragment)
                    .hide(moreActionFragment)
                    .commitAllowingStateLoss()
                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
            }
        }

        binding.bottom.portraitChatInputEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The send button and the more-action icon never show together: empty text shows
                // more-action, any text shows send. For example, deleting the last character
                // brings the more-action icon back.
                if (s.isNullOrEmpty()) {
                    binding.bottom.portraitChatMoreActionIcon.visible()
                    binding.bottom.portraitChatSendButton.gone()
                } else {
                    binding.bottom.portraitChatSendButton.visible()
                    binding.bottom.portraitChatMoreActionIcon.gone()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }
        })
    }

    private fun initMessageList() {
        // Vertical list with the newest message last; code elsewhere scrolls to itemCount - 1 to
        // reach it.
        binding.portraitChatRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.portraitChatRv.adapter = messageAdapter
        // The list starts empty on every view creation. Its contents arrive through the flows
        // collected in registerObservers.
        messageAdapter.setMessageList(emptyList())
        binding.portraitChatRv.addItemDecoration(MessageItemDecoration())
        binding.portraitChatRv.setHasFixedSize(true)

        messageAdapter.setOnItemClickListener(object : MessageListAdapter.OnImageMessageClickListener {
            // The whole adapter list is passed as the image list, together with the clicked
            // adapter position. Each row's image is found by R.id.message_image_only_image, and
            // the clicked message goes to mediaActionCallback.
            override fun onImageMessageClick(view: View, message: MessageItem, position: Int) {
                OpenImage.with(this@PortraitChatFragment.context)
                    .setClickRecyclerView(binding.portraitChatRv) { _, _ -> R.id.message_image_only_image }
                    .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
                    .setImageUrlList(messageAdapter.messageList)
                    .setMediaActionCallback(mediaActionCallback(this@PortraitChatFragment, message))
                    .setOnPermissionsInterceptListener(permissionsInterceptListener())
                    .setShowDownload(DownloadParams().apply {
                        setDownloadSrc(R.drawable.download_icon)
                        setDownloadLayoutParams(FrameLayout.LayoutParams(
                            32f.toPx(), 32f.toPx()
                        ).apply {
                            gravity = Gravity.END or Gravity.BOTTOM
                            rightMargin = 20f.toPx()
                            bottomMargin = 20f.toPx()
                        })
                    })
                    .setClickPosition(position)
                    .show()
            }
        })

        // Enabled up front; the first successful fetch then sets it from whether a cursor came
        // back.
        binding.portraitChatRv.setActionEnable(isRefreshEnable = true)
        binding.portraitChatRv.onRefresh = {
            // Pull-to-refresh passes the stored prevPage. The same messageRequestCallback then
            // updates the cursor and ends the refresh.
            activityViewModel.fetchChatMessageList(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                prevPage,
                messageRequestCallback,
            )
        }

        messageAdapter.setOnItemLongClickListener(object : MessageListAdapter.OnItemLongClickListener {
            override fun onItemLongClick(
                view: View,
                baseMessageVH: BaseMessageVH?,
                message: MessageItem,
                position: Int,
            ) {
                // The row view and position are forwarded so the popup can anchor to the row and
                // the delete callback receives the position.
                handlerItemLongClick(position, view, message)
            }
        })
        // The first page is requested 200 ms after setup, without passing prevPage.
        view?.postDelayed({
            activityViewModel.fetchChatMessageList(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                callback = messageRequestCallback,
            )
        }, 200L)
        Glide.with(requireContext())
            .load(TapRelationInternal.currentChattingFriend.user.avatar)
            .circleCrop()
            .into(binding.top.portraitChatFriendAvatar)
        // Name, mute badge and activity status are read once here from currentChattingFriend.
        binding.top.portraitChatFriendName.text = TapRelationInternal.currentChattingFriend.getName()
        if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) {
            binding.top.portraitChatMute.visible()
        } else {
            binding.top.portraitChatMute.gone()
        }
        TapRelationInternal.currentChattingFriend.activityStatus.label.let {
            updateActivityStatus(it)
        }

        // Scrolls to the newest message once, the first time the root's bottom moves up, for
        // example from 2400 to 1500 when adjust-resize makes room for the keyboard.
        // hasInitScrolled stops it from firing on later shrinks.
        binding.root.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom && !hasInitScrolled) {
                hasInitScrolled = true
                binding.portraitChatRv.post {
                    if (messageAdapter.itemCount > 0) binding.portraitChatRv.scrollToPosition(
                        messageAdapter.itemCount - 1
                    )
                }
            }
        }
    }

    private fun initClickListeners() {
        binding.top.portraitChatBack.setOnClickListener {
            // Back pops the host activity's fragment back stack instead of finishing the activity.
            activity?.supportFragmentManager?.popBackStack()
        }
        binding.top.portraitChatMore.setOnClickListener {
            RelationTracker.click(
                "message_detail",
                "single_message_obj_settings",
                trackCtxMap,
            )
            // A new popup is built on each click with four rows: remark, unfollow, a mute toggle
            // seeded with the current mute state, and a hint row. Their actions are callbacks
            // built from this fragment.
            popupWindow = CommonPopupWindow.Builder(context!!)
                .setDelegate(
                    ListItemDelegate.Builder()
                        .use(listItemDelegateUse())
                        .setItems(
                            listOf(
                                TextItemDelegate.Text(
                                    "设置备注",
                                    remarkCallback(this),
                                ),
                                TextItemDelegate.Text(
                                    "取消关注",
                                    unfollowCallback(this),
                                ),
                                ToggleItemDelegate.Toggle(
                                    "免打扰",
                                    TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute,
                                    muteCallback(this),
                                ),
                                HintItemDelegate.Hint(
                                    "更多设置",
                                    "需前往TapTap",
                                    moreSettingsCallback(this),
                                ),
                            ),
                        )
                        .build(),
                )
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .build()
                .apply {
                    showAsDropDown(binding.top.portraitChatMore)
                    // Exposure events fire only if the popup actually showed. There is one event
                    // per row, and the mute row also reports on or off.
                    if (isShowing) {
                        RelationTracker.view(
                            "message_detail",
                            "message_obj_settings_silence_switch",
                            mutableMapOf(
                                "message_obj_type" to "userMsg",
                                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId,
                            ),
                            mutableMapOf(
                                "item_status" to if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) "on" else "off",
                            ),
                        )
                        RelationTracker.view(
                            "message_detail",
                            "message_obj_settings_more_settings",
                            mutableMapOf(
                                "message_obj_type" to "userMsg",
                                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId,
                            ),
                        )
                        RelationTracker.view(
                            "message_detail",
                            "message_obj_settings_item",
                            mutableMapOf(
                                "message_obj_type" to "userMsg",
                                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId,
                            ),
                            mutableMapOf(
                                "item_key" to "set_remark",
                            ),
                        )
                        RelationTracker.view(
                            "message_detail",
                            "message_obj_settings_item",
                            mutableMapOf(
                                "message_obj_type" to "userMsg",
                                "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId,
                            ),
                            mutableMapOf(
                                "item_key" to "not_follow",
                            ),
                        )
                    }
                }
        }
        binding.bottom.portraitChatEmojiIcon.setOnClickListener {
            // The emoji icon works as a toggle. With the emoji panel visible, it switches to the
            // keyboard inline rather than through switchToInput, and holds the container at the
            // panel's current height until the keyboard is up.
            if (emojiFragment.isVisible) {
                Log.d(TAG, "表情面板已显示，点击键盘图标调起键盘")
                
                // 立即将按钮图标更新为表情图标
                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
                
                // 保存当前表情面板高度
                emojiToKeyboardHeight = binding.bottom.portraitChatInputActionContainer.height
                // Example: the container is 800 px here, so adjustInputActionContainerHeight
                // returns 800 while the flag is set and the type is KEYBOARD. This avoids a
                // collapse followed by a regrow.
                Log.d(TAG, "保存当前表情面板高度: $emojiToKeyboardHeight")
                
                // 设置从表情面板切换到键盘的标志
                switchingFromEmojiToKeyboard = true
                
                // 先隐藏所有面板
                childFragmentManager.beginTransaction()
                    .hide(emojiFragment)
                    .hide(moreActionFragment)
                    .commitNow()
                
                // 设置当前面板类型为键盘
                currentPanelType = PanelType.KEYBOARD
                
                // 请求焦点
                binding.bottom.portraitChatInputEdit.requestFocus()
                
                // 使用多种方式确保键盘能正常显示
                binding.bottom.portraitChatInputEdit.post {
                    // The fallback attempts below run only when showSoftInput throws.
                    try {
                        // 方法1: 使用SHOW_FORCED标志强制显示输入法
                        imeService.showSoftInput(
                            binding.bottom.portraitChatInputEdit,
                            InputMethodManager.SHOW_FORCED
                        )
                        
                        // 延迟重置标志
                        binding.bottom.portraitChatInputEdit.postDelayed({
                            // This 500 ms reset runs alongside the detectors' own 300 ms reset, so
                            // whichever fires first clears the flag.
                            switchingFromEmojiToKeyboard = false
                            Log.d(TAG, "重置从表情面板切换到键盘的标志")
                        }, 500)
                    } catch (e: Exception) {
                        Log.e(TAG, "强制显示键盘失败: ${e.message}")
                        
                        // 备用方法1: 尝试使用activity.window?.setSoftInputMode
                        try {
                            // Second attempt: set the window's soft input mode to always visible,
                            // then reset the flag after the same 500 ms.
                            activity?.window?.setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            )
                            
                            // 再次延迟重置标志
                            binding.bottom.portraitChatInputEdit.postDelayed({
                                switchingFromEmojiToKeyboard = false
                                Log.d(TAG, "重置从表情面板切换到键盘的标志(备用方法1)")
                            }, 500)
                        } catch (e2: Exception) {
                            Log.e(TAG, "备用方法1显示键盘失败: ${e2.message}")
                            
                            // 备用方法2: 尝试使用普通方式显示
                            try {
                                // Last attempt, using SHOW_IMPLICIT.
                                imeService.showSoftInput(
                                    binding.bottom.portraitChatInputEdit,
                                    InputMethodManager.SHOW_IMPLICIT
                                )
                                
                                // 再次延迟重置标志
                                binding.bottom.portraitChatInputEdit.postDelayed({
                                    switchingFromEmojiToKeyboard = false
                                    Log.d(TAG, "重置从表情面板切换到键盘的标志(备用方法2)")
                                }, 500)
                            } catch (e3: Exception) {
                                // If every attempt throws, the flag is cleared at once so the
                                // container is not held at the emoji height.
                                Log.e(TAG, "备用方法2显示键盘失败: ${e3.message}")
                                // 如果所有方法都失败，直接重置标志
                                switchingFromEmojiToKeyboard = false
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "表情面板未显示，点击图标切换到表情面板")
                // 将按钮图标切换为键盘图标
                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.input_keyboard_icon)
                // The icon is swapped before switchToEmoji, which sets the same drawable again.
                switchToEmoji()
            }
        }
        binding.bottom.portraitChatMoreActionIcon.setOnClickListener {
            // This icon is shown only while the input is empty, as the TextWatcher decides.
            switchToMoreAction()
        }
        binding.bottom.portraitChatSendButton.setDebounceClickListener {
            RelationTracker.click(
                "message_detail",
                "message_send_btn",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId,
                ),
                mutableMapOf(
                    "block" to "message_input",
                ),
            )
            // A new UUID per send. sendCallback is registered with it before the send, so its
            // result can be matched.
            val messageId = UUID.randomUUID().toString()
            TapRelationInternal.registerMessageStateCallback(sendCallback(messageId, this@PortraitChatFragment))
            // The keyboard hide is posted, so the text is read below before focus is cleared.
            hideSoftInput()
            val text = binding.bottom.portraitChatInputEdit.text.toString()
            activityViewModel.sendMessage(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                messageId,
                text,
            )
        }
    }

    private fun switchToEmoji() {
        try {
            // The hide is posted while the type becomes EMOJI at once. When the detectors see the
            // keyboard close, the type is no longer KEYBOARD, so their hide branch leaves the
            // container alone.
            hideSoftInput()
            currentPanelType = PanelType.EMOJI
            binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.input_keyboard_icon)
            binding.bottom.portraitChatQuickMessageRv.gone()
            
            // 确保面板高度已测量
            if (emojiPanelHeight <= 0) {
                // Measured on demand. If that still yields nothing, the stored keyboard height
                // stands in, so the panel matches the keyboard it replaces.
                measurePanelHeights()
                // 如果测量仍然失败，使用上次的键盘高度作为参考
                if (emojiPanelHeight <= 0 && lastValidKeyboardHeight > 0) {
                    Log.d(TAG, "表情面板高度无效，使用键盘高度: $lastValidKeyboardHeight")
                    emojiPanelHeight = lastValidKeyboardHeight
                }
            }
            
            // 强制显示键盘操作容器
            binding.bottom.portraitChatInputActionContainer.visible()
            
            // 使用延迟确保UI更新
            binding.root.postDelayed({
                // The fragment swap waits 50 ms so the posted keyboard hide runs first. It uses
                // commitNow so the panel is shown before the height is applied.
                try {
                    childFragmentManager.beginTransaction().apply {
                        // 确保Fragment已准备好
                        if (emojiFragment.isDetached) {
                            Log.d(TAG, "表情Fragment已分离，重新附加")
                            // A detached panel is attached again before show(), because show()
                            // only toggles visibility and does not restore a detached fragment's
                            // view.
                            attach(emojiFragment)
                        }
                        if (moreActionFragment.isDetached) {
                            attach(moreActionFragment)
                        }
                        
                        // 显示表情面板，隐藏更多操作面板
                        hide(moreActionFragment)
                        show(emojiFragment)
                        commitNow()
                    }
                    
                    // 更新容器高度
                    adjustInputActionContainerHeight(true)
                    Log.d(TAG, "切换到表情面板 - 面板高度: $emojiPanelHeight")
                } catch (e: Exception) {
                    Log.e(TAG, "切换到表情面板失败: ${e.message}")
                    e.printStackTrace()
                    
                    // 尝试恢复
                    try {
                        // Recovery: both panels are removed, then initChildFragments adds them
                        // back hidden (and hides the container), heights are re-measured and the
                        // emoji panel is shown. The resize call then makes the container visible
                        // again.
                        Log.d(TAG, "尝试恢复表情面板")
                        // 重新初始化Fragment
                        childFragmentManager.beginTransaction().apply {
                            remove(emojiFragment)
                            remove(moreActionFragment)
                            commitNow()
                        }
                        
                        // 重新创建Fragment
                        initChildFragments()
                        
                        // 再次测量高度
                        measurePanelHeights()
                        
                        // 再次尝试显示表情面板
                        childFragmentManager.beginTransaction().apply {
                            hide(moreActionFragment)
                            show(emojiFragment)
                            commitNow()
                        }
                        
                        adjustInputActionContainerHeight(true)
                        Log.d(TAG, "恢复表情面板成功")
                    } catch (e2: Exception) {
                        // If recovery also fails, resetActionContainer collapses everything to
                        // NONE.
                        Log.e(TAG, "恢复表情面板失败: ${e2.message}")
                        e2.printStackTrace()
                        resetActionContainer()
                    }
                }
            }, 50)
        } catch (e: Exception) {
            // Errors before the posted block, such as during measuring, also fall back to
            // resetActionContainer.
            Log.e(TAG, "switchToEmoji外部异常: ${e.message}")
            e.printStackTrace()
            resetActionContainer()
        }
    }

    private fun switchToMoreAction() {
        try {
            // Same sequence as switchToEmoji: a posted keyboard hide, the type set at once so
            // detectors ignore the hide, then a 50 ms delayed fragment swap.
            hideSoftInput()
            currentPanelType = PanelType.MORE_ACTIONS
            // Back to the emoji drawable, since the keyboard symbol is shown only while the emoji
            // panel is up.
            binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
            binding.bottom.portraitChatQuickMessageRv.gone()
            
            // 确保面板高度已测量
            if (moreActionsPanelHeight <= 0) {
                measurePanelHeights()
                // 如果测量仍然失败，使用键盘或表情面板的高度作为参考
                if (moreActionsPanelHeight <= 0) {
                    // Fallback order is keyboard height, then emoji panel height. For example,
                    // keyboard 0 and emoji 800 gives 800.
                    if (lastValidKeyboardHeight > 0) {
                        Log.d(TAG, "更多操作面板高度无效，使用键盘高度: $lastValidKeyboardHeight")
                        moreActionsPanelHeight = lastValidKeyboardHeight
                    } else if (emojiPanelHeight > 0) {
                        Log.d(TAG, "更多操作面板高度无效，使用表情面板高度: $emojiPanelHeight")
                        moreActionsPanelHeight = emojiPanelHeight
                    }
                }
            }
            
            // 强制显示键盘操作容器
            binding.bottom.portraitChatInputActionContainer.visible()
            
            // 使用延迟确保UI更新
            binding.root.postDelayed({
                try {
                    childFragmentManager.beginTransaction().apply {
                        // 确保Fragment已准备好
                        if (emojiFragment.isDetached) {
                            attach(emojiFragment)
                        }
                        if (moreActionFragment.isDetached) {
                            Log.d(TAG, "更多操作Fragment已分离，重新附加")
                            attach(moreActionFragment)
                        }
                        
                        // 显示更多操作面板，隐藏表情面板
                        hide(emojiFragment)
                        show(moreActionFragment)
                        commitNow()
                    }
                    
                    // 更新容器高度
                    adjustInputActionContainerHeight(true)
                    Log.d(TAG, "切换到更多操作面板 - 面板高度: $moreActionsPanelHeight")
                } catch (e: Exception) {
                    // Same recovery scheme as switchToEmoji; if it throws too,
                    // resetActionContainer collapses everything.
                    Log.e(TAG, "切换到更多操作面板失败: ${e.message}")
                    e.printStackTrace()
                    
                    // 尝试恢复
                    try {
                        Log.d(TAG, "尝试恢复更多操作面板")
                        // 重新初始化Fragment
                        childFragmentManager.beginTransaction().apply {
                            remove(emojiFragment)
                            remove(moreActionFragment)
                            commitNow()
                        }
                        
                        // 重新创建Fragment
                        initChildFragments()
                        
                        // 再次测量高度
                        measurePanelHeights()
                        
                        // 显示更多操作面板，隐藏表情面板
                        childFragmentManager.beginTransaction().apply {
                            hide(emojiFragment)
                            show(moreActionFragment)
                            commitNow()
                        }
                        
                        adjustInputActionContainerHeight(true)
                        Log.d(TAG, "恢复更多操作面板成功")
                    } catch (e2: Exception) {
                        Log.e(TAG, "恢复更多操作面板失败: ${e2.message}")
                        e2.printStackTrace()
                        resetActionContainer()
                    }
                }
            }, 50)
        } catch (e: Exception) {
            Log.e(TAG, "switchToMoreAction外部异常: ${e.message}")
            e.printStackTrace()
            resetActionContainer()
        }
    }

    private fun switchToInput() {
        // Reserves the keyboard's space before the keyboard opens. The panels are hidden, the
        // container is sized to the expected keyboard height, and then focus and the show request
        // follow.
        try {
            Log.d(TAG, "切换到键盘输入 - 当前面板类型: $currentPanelType")
            
            // 保存当前面板类型，用于判断是否从表情面板切换过来
            val previousPanelType = currentPanelType
            
            // 先更新状态
            currentPanelType = PanelType.KEYBOARD
            
            // 隐藏所有面板
            childFragmentManager.beginTransaction().apply {
                // Committed with commitNow so both panels are hidden before the container height
                // is recomputed.
                hide(emojiFragment)
                hide(moreActionFragment)
                commitNow()
            }
            
            // The quick-message row stays hidden while typing.
            binding.bottom.portraitChatQuickMessageRv.gone()
            
            // 确保有键盘高度值
            if (lastValidKeyboardHeight <= 0) {
                // 如果没有保存的键盘高度，使用表情面板高度作为参考
                if (emojiPanelHeight > 0) {
                    Log.d(TAG, "没有有效键盘高度，使用表情面板高度: $emojiPanelHeight")
                    // Seeds the keyboard height from a panel, for example emoji 800. The detectors
                    // fill lastValidKeyboardHeight only while it is zero or below, so a later real
                    // keyboard report does not replace this value.
                    lastValidKeyboardHeight = emojiPanelHeight
                } else if (moreActionsPanelHeight > 0) {
                    Log.d(TAG, "没有有效键盘高度，使用更多操作面板高度: $moreActionsPanelHeight")
                    lastValidKeyboardHeight = moreActionsPanelHeight
                }
            }
            
            // 设置键盘高度
            adjustInputActionContainerHeight(true)
            
            // 请求焦点
            binding.bottom.portraitChatInputEdit.requestFocus()
            
            // 如果是从表情面板切换过来，单独处理键盘显示
            if (previousPanelType == PanelType.EMOJI) {
                // Coming from the emoji panel, the show request runs after 50 ms with
                // SHOW_IMPLICIT and falls back to the window's STATE_VISIBLE mode if it throws.
                // Otherwise a plain request runs after 100 ms.
                Log.d(TAG, "从表情面板切换到键盘，使用强制方式显示键盘")
                binding.bottom.portraitChatInputEdit.postDelayed({
                    try {
                        imeService.showSoftInput(binding.bottom.portraitChatInputEdit, InputMethodManager.SHOW_IMPLICIT)
                    } catch (e: Exception) {
                        Log.e(TAG, "显示键盘失败: ${e.message}")
                        // 备用方案：通过窗口软键盘模式显示
                        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                    }
                }, 50)
            } else {
                // 普通情况下显示键盘
                binding.bottom.portraitChatInputEdit.postDelayed({
                    imeService.showSoftInput(binding.bottom.portraitChatInputEdit, 0)
                }, 100)
            }
        } catch (e: Exception) {
            // Failures are only logged; the KEYBOARD type set above stays.
            Log.e(TAG, "切换到键盘输入失败: ${e.message}")
            e.printStackTrace()
        }
    }

    internal fun resetActionContainer(): Result<Unit> =
        kotlin.runCatching {
            // Skipped when detached. The previous type is kept to decide about the quick-message
            // row, and NONE is set before the keyboard hide so the detectors find no keyboard
            // state to undo.
            if (!isDetached) {
                // 保存之前的面板类型，用于条件判断
                val prevPanelType = currentPanelType
                
                // 更新状态为无面板
                currentPanelType = PanelType.NONE
                
                // 隐藏键盘和所有面板
                hideSoftInput()
                
                // 隐藏所有fragment
                childFragmentManager.beginTransaction()
                    .hide(emojiFragment)
                    .hide(moreActionFragment)
                    .commitAllowingStateLoss()
                    
                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
                binding.bottom.portraitChatInputEdit.clearFocus()
                // Collapses the container; with the type at NONE, the posted block hides it.
                adjustInputActionContainerHeight(false)

                // 仅当之前不是显示表情或更多操作面板时才显示快捷消息列表
                val hasQuickMessages = activityViewModel.quickMessageList.value?.isNotEmpty() == true
                // The quick-message row comes back only if there are messages and the user did not
                // just close a panel. Closing the keyboard shows it; closing the emoji panel does
                // not.
                if (hasQuickMessages && 
                    prevPanelType != PanelType.EMOJI && 
                    prevPanelType != PanelType.MORE_ACTIONS) {
                    // 延迟显示快捷消息列表
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Runs in the view's lifecycle scope, so the delayed show is cancelled
                        // with the view. After 300 ms it checks for NONE again, so opening a panel
                        // or the keyboard in the meantime keeps the row hidden.
                        delay(300)
                        if (currentPanelType == PanelType.NONE && !isDetached) {
                            binding.bottom.portraitChatQuickMessageRv.visible()
                            Log.d(TAG, "显示快捷消息列表 - 之前的面板类型: $prevPanelType")
                        }
                    }
                } else {
                    // 确保快捷消息列表是隐藏的
                    binding.bottom.portraitChatQuickMessageRv.gone()
                    if (hasQuickMessages) {
                        Log.d(TAG, "保持快捷消息隐藏 - 之前的面板类型: $prevPanelType")
                    }
                }
            }
        }.onFailure {
            logError("重置action面板失败", it)
        }

    internal fun adjustInputActionContainerHeight(isVisible: Boolean) {
        // Internal, so code outside this class in the module can trigger a resize. All the work
        // happens in a post, so the state read is whatever holds when the block runs, not at call
        // time.
        try {
            Log.d(TAG, "调整输入操作容器高度 - 可见性: $isVisible, 当前面板类型: $currentPanelType, 从表情切换到键盘: $switchingFromEmojiToKeyboard")
            binding.bottom.portraitChatInputActionContainer.post {
                try {
                    // The layout params are reused and written back only when the height actually
                    // changes.
                    val params = binding.bottom.portraitChatInputActionContainer.layoutParams
                    val currentHeight = binding.bottom.portraitChatInputActionContainer.height
                    
                    // 确定目标高度值，优先级处理
                    val targetHeight = when {
                        // 1. 如果是从表情面板切换到键盘，使用保存的表情面板高度
                        switchingFromEmojiToKeyboard && currentPanelType == PanelType.KEYBOARD -> {
                            // First branch: the emoji-to-keyboard transition uses the captured
                            // container height, then the measured emoji height, or 0 if neither is
                            // known.
                            if (emojiToKeyboardHeight > 0) {
                                Log.d(TAG, "从表情面板切换到键盘，使用保存的表情面板高度: $emojiToKeyboardHeight")
                                emojiToKeyboardHeight
                            } else if (emojiPanelHeight > 0) {
                                Log.d(TAG, "从表情面板切换到键盘，使用测量的表情面板高度: $emojiPanelHeight")
                                emojiPanelHeight
                            } else {
                                // 无法获取表情面板高度
                                0
                            }
                        }
                        
                        // 2. 根据当前面板类型确定高度
                        currentPanelType == PanelType.KEYBOARD -> {
                            // 优先使用有效的键盘高度
                            when {
                                // Keyboard fallback order: stored keyboard height, emoji,
                                // more-actions, then a third of the screen. For example, 2400 / 3
                                // = 800 when nothing is known.
                                lastValidKeyboardHeight > 0 -> {
                                    Log.d(TAG, "使用有效键盘高度: $lastValidKeyboardHeight")
                                    lastValidKeyboardHeight
                                }
                                emojiPanelHeight > 0 -> {
                                    Log.d(TAG, "键盘高度无效，使用表情面板高度: $emojiPanelHeight")
                                    emojiPanelHeight
                                }
                                moreActionsPanelHeight > 0 -> {
                                    Log.d(TAG, "键盘高度无效，使用更多操作面板高度: $moreActionsPanelHeight")
                                    moreActionsPanelHeight
                                }
                                else -> {
                                    val defaultHeight = resources.displayMetrics.heightPixels / 3
                                    Log.d(TAG, "所有面板高度都无效，使用默认高度: $defaultHeight")
                                    defaultHeight
                                }
                            }
                        }
                        
                        // 3. 表情面板类型
                        currentPanelType == PanelType.EMOJI -> {
                            if (emojiPanelHeight <= 0) {
                                // Emoji panel: measured if still unknown, otherwise a third of the
                                // screen is used.
                                measurePanelHeights()
                            }
                            if (emojiPanelHeight <= 0) {
                                resources.displayMetrics.heightPixels / 3
                            } else {
                                emojiPanelHeight
                            }.also {
                                Log.d(TAG, "使用表情面板高度: $it")
                            }
                        }
                        
                        // 4. 更多操作面板类型
                        currentPanelType == PanelType.MORE_ACTIONS -> {
                            if (moreActionsPanelHeight <= 0) {
                                // More-actions panel follows the same rule as the emoji panel,
                                // with its own height.
                                measurePanelHeights()
                            }
                            if (moreActionsPanelHeight <= 0) {
                                resources.displayMetrics.heightPixels / 3
                            } else {
                                moreActionsPanelHeight
                            }.also {
                                Log.d(TAG, "使用更多操作面板高度: $it")
                            }
                        }
                        
                        // 5. 无面板类型
                        currentPanelType == PanelType.NONE -> {
                            Log.d(TAG, "不显示任何面板")
                            // NONE gives 0, which leads to hiding below whatever isVisible says.
                            0
                        }
                        
                        else -> 0
                    }

                    // 确保最小高度 - 避免过小的值导致显示异常
                    val safeHeight = if (targetHeight < 200 && targetHeight > 0) {
                        // Heights from 1 to 199 are replaced by a third of the screen; for
                        // example, 150 on a 2400 px screen becomes 800. Zero passes through
                        // unchanged and leads to hiding.
                        val fallbackHeight = resources.displayMetrics.heightPixels / 3
                        Log.d(TAG, "高度太小，使用默认高度: $fallbackHeight")
                        fallbackHeight
                    } else {
                        targetHeight
                    }

                    // Shown only when requested and a height is known. Params are written only on
                    // a change, which avoids an extra layout pass and the scroll that follows it.
                    if (isVisible && safeHeight > 0) {
                        binding.bottom.portraitChatInputActionContainer.visible()
                        if (params.height != safeHeight) {
                            Log.d(TAG, "调整高度 - 当前: $currentHeight, 目标: $safeHeight, 面板类型: $currentPanelType")
                            params.height = safeHeight
                            binding.bottom.portraitChatInputActionContainer.layoutParams = params
                            
                            // 调整后延迟滚动
                            if (messageAdapter.itemCount > 0) {
                                binding.portraitChatRv.post {
                                    // After a real height change, the list jumps to the newest
                                    // message so it is not left behind the panel.
                                    binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
                                }
                            }
                        }
                    } else if (!isVisible || safeHeight == 0) {
                        // 如果是从表情面板切换到键盘，保持容器可见但不设置高度
                        if (switchingFromEmojiToKeyboard && currentPanelType == PanelType.KEYBOARD) {
                            // The hold during emoji-to-keyboard: the container stays visible at
                            // its current height instead of collapsing before the keyboard
                            // appears.
                            Log.d(TAG, "从表情面板切换到键盘，保持容器可见")
                            binding.bottom.portraitChatInputActionContainer.visible()
                        } else {
                            // Otherwise the container is hidden. Its last height stays in the
                            // layout params for the next show.
                            binding.bottom.portraitChatInputActionContainer.gone()
                        }
                    }
                } catch (e: Exception) {
                    // On error, visibility is still decided from the request and the state,
                    // without touching the height.
                    Log.e(TAG, "调整输入操作容器高度失败: ${e.message}")
                    e.printStackTrace()
                    
                    // 出错时尝试使用安全的显示方式
                    if (isVisible && currentPanelType != PanelType.NONE) {
                        binding.bottom.portraitChatInputActionContainer.visible()
                    } else if (switchingFromEmojiToKeyboard && currentPanelType == PanelType.KEYBOARD) {
                        binding.bottom.portraitChatInputActionContainer.visible()
                    } else {
                        binding.bottom.portraitChatInputActionContainer.gone()
                    }
                }
            }
        } catch (e: Exception) {
            // Only errors from setting up the post are caught here; the posted block has its own
            // handler.
            Log.e(TAG, "调整输入操作容器高度失败(外部): ${e.message}")
            e.printStackTrace()
        }
    }

    private fun initChildFragments() {
        // Called from onViewCreated and from the recovery paths of switchToEmoji and
        // switchToMoreAction.
        try {
            Log.d(TAG, "开始初始化子Fragment")
            // 先显示底部输入区域
            binding.bottom.portraitChatInputActionContainer.visible()
            
            // 检查已存在的Fragment是否需要移除
            val existingEmojiFragment = childFragmentManager.findFragmentByTag("emoji_fragment")
            // The tag lookup finds fragments left from an earlier add, including ones the fragment
            // manager restored after recreation. They are removed so the lazily created instances
            // can be added under the same tags.
            val existingMoreActionFragment = childFragmentManager.findFragmentByTag("more_action_fragment")
            
            // Removals are committed with commitNow, so the tags are free before the add
            // transaction runs.
            val transaction = childFragmentManager.beginTransaction()
            
            // 如果Fragment已经存在，先移除它们
            if (existingEmojiFragment != null) {
                Log.d(TAG, "移除已存在的表情Fragment")
                transaction.remove(existingEmojiFragment)
            }
            
            if (existingMoreActionFragment != null) {
                Log.d(TAG, "移除已存在的更多操作Fragment")
                transaction.remove(existingMoreActionFragment)
            }
            
            // 提交移除操作
            transaction.commitNow()
            
            // 重新添加Fragment
            childFragmentManager.beginTransaction()
                .add(
                    R.id.portrait_chat_input_action_container,
                    moreActionFragment,
                    "more_action_fragment"
                )
                .add(
                    R.id.portrait_chat_input_action_container,
                    emojiFragment,
                    "emoji_fragment"
                )
                .hide(emojiFragment)
                .hide(moreActionFragment)
                .commitNow()
                
            // 然后隐藏整个容器
            binding.bottom.portraitChatInputActionContainer.gone()
            // Both panels end up added and hidden, with the container gone. A later panel type
            // decides which one is shown.
            Log.d(TAG, "子Fragment初始化成功")
        } catch (e: Exception) {
            Log.e(TAG, "子Fragment初始化失败: ${e.message}")
            e.printStackTrace()
        }
    }

    internal fun hideSoftInput(delay: Long = 0) {
        // Posted even with the default delay of 0. Callers that set a new panel type right after
        // calling this have done so before the keyboard closes.
        binding.bottom.portraitChatInputEdit.postDelayed({
            if (isDetached) return@postDelayed
            imeService.hideSoftInputFromWindow(binding.bottom.portraitChatInputEdit.windowToken, 0)
            binding.bottom.portraitChatInputEdit.clearFocus()
        }, delay)
    }

    private fun handlerItemLongClick(
        position: Int,
        view: View,
        item: MessageItem,
    ) {
        // A fresh popup for each long press. Its rows, arrows and click actions are set on the
        // content view before it is shown.
        val commonPopupWindow = CommonPopupWindow.Builder(context!!)
            .setDelegate(MessagePopupDelegate())
            .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .build()
        // Copy is offered only for messages whose type is "user"; delete is always available.
        if (item.type == "user") {
            commonPopupWindow.contentView.requireViewById<View>(R.id.copy_layout).visible()
        } else {
            commonPopupWindow.contentView.requireViewById<View>(R.id.copy_layout).gone()
        }
        commonPopupWindow.contentView.requireViewById<View>(R.id.copy_layout).setOnClickListener {
            RelationTracker.click(
                "message_detail",
                "copy_message",
                trackCtxMap,
                mutableMapOf(
                    "message_id" to item.messageId,
                    "message_type" to item.getTrackMessageType(),
                    "is_send_by_current_user" to if (item.isSender()) "1" else "0",
                ),
            )
            // Copies item.contents.text, then confirms with a toast.
            copyText2Clipboard(view.context, item.contents.text)
            showToast("已复制")
            commonPopupWindow.dismiss()
        }
        commonPopupWindow.contentView.requireViewById<View>(R.id.delete_layout).setOnClickListener {
            RelationTracker.click(
                "message_detail",
                "del_message",
                trackCtxMap,
                mutableMapOf(
                    "message_id" to item.messageId,
                    "message_type" to item.getTrackMessageType(),
                    "is_send_by_current_user" to if (item.isSender()) "1" else "0",
                ),
            )
            // Deletion is requested by messageId for the current friend, and the callback gets the
            // position and item. The popup is dismissed right away without waiting for the result.
            RelationApi.deleteMessage(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                listOf(item.messageId),
                handlerItemLongClickCallback(
                    position = position,
                    fragment = this,
                    message = item,
                ),
            )
            commonPopupWindow.dismiss()
        }
        // Gap between the popup and the row, added to the popup height when the popup is placed
        // above.
        val offsetY = 8.dp.toInt()
        // Measured with UNSPECIFIED specs to get the popup's natural size, which the placement
        // offsets need before it is shown.
        commonPopupWindow.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        val contentWidth = commonPopupWindow.contentView.measuredWidth
        val contentHeight = commonPopupWindow.contentView.measuredHeight + offsetY
        // If the first fully visible row comes after the pressed one, the pressed row is cut off
        // at the top. The popup then opens below it with the top arrow; otherwise it opens above
        // with the bottom arrow.
        if (binding.portraitChatRv.findFirstFullyVisibleItemPosition() > position) {
            commonPopupWindow.contentView.requireViewById<View>(R.id.arrow_bottom).gone()
            commonPopupWindow.contentView.requireViewById<View>(R.id.arrow_top).visible()
            // Showing is posted so it happens after the current layout pass.
            view.post {
                // The x offset centres the popup on the row: a 1000 px row and a 400 px popup give
                // 500 - 200 = 300.
                commonPopupWindow.showAsDropDown(
                    view,
                    view.width / 2 - contentWidth / 2,
                    0,
                )
            }
        } else {
            commonPopupWindow.contentView.requireViewById<View>(R.id.arrow_bottom).visible()
            commonPopupWindow.contentView.requireViewById<View>(R.id.arrow_top).gone()
            view.post {
                // Above placement: y = -row height - (popup height + gap). For example, row 300,
                // popup 120 and gap 24 give -444, so the popup's bottom sits 24 px above the row's
                // top.
                commonPopupWindow.showAsDropDown(
                    view,
                    view.width / 2 - contentWidth / 2,
                    -view.height - contentHeight,
                )
            }
        }
    }

    /**
     * Internal, so status updates from outside this class reach the header. Type 1 shows the
     * gaming icon and type 2 the online icon, both with the label text; any other type hides the
     * status container.
     */
    internal fun updateActivityStatus(label: ActivityLabel) {
        if (isDetached) return
        when (label.type) {
            1 -> {
                binding.top.portraitChatGameStatusContainer.visible()
                binding.top.portraitChatGameStatusText.text = label.text
                binding.top.portraitChatFriendGamingIcon.visible()
                binding.top.portraitChatFriendOnlineIcon.gone()
            }

            2 -> {
                binding.top.portraitChatGameStatusContainer.visible()
                binding.top.portraitChatGameStatusText.text = label.text
                binding.top.portraitChatFriendGamingIcon.gone()
                binding.top.portraitChatFriendOnlineIcon.visible()
            }

            else -> {
                binding.top.portraitChatGameStatusContainer.gone()
            }
        }
    }

    fun dispatchTouch(ev: MotionEvent) {
        // Acts only on touches whose raw Y is at or above the top of the bottom bar on screen.
        // Touches on the bar or the panels are left alone.
        val barLocation = IntArray(2)
        binding.bottom.root.getLocationOnScreen(barLocation)
        if (ev.rawY <= barLocation[1]) {
            val prevActionType = currentPanelType
            // Closing a panel this way skips resetActionContainer, so the quick-message row stays
            // hidden. The type is set to NONE before the collapse so the posted resize sees it.
            if (prevActionType == PanelType.EMOJI || prevActionType == PanelType.MORE_ACTIONS) {
                childFragmentManager.beginTransaction()
                    .hide(emojiFragment)
                    .hide(moreActionFragment)
                    .commitAllowingStateLoss()
                binding.bottom.portraitChatEmojiIcon.setImageResource(R.drawable.inout_emoji_icon)
                currentPanelType = PanelType.NONE
                adjustInputActionContainerHeight(false)

                // 确保点击聊天区域时不会显示quickmessage
                binding.bottom.portraitChatQuickMessageRv.gone()
                Log.d(TAG, "点击聊天区域，隐藏面板但不显示quickmessage")
            } else {
                // With the keyboard or nothing open, resetActionContainer hides the keyboard and
                // may bring back the quick-message row after 300 ms.
                resetActionContainer()
            }
        }
    }

    // 用于跟踪初始滚动状态
    private var hasInitScrolled = false

    // 测量面板高度
    private fun measurePanelHeights() {
        // Heights found here overwrite earlier values, including ones restored from saved state.
        try {
            Log.d(TAG, "开始测量面板高度")
            // 确保Fragment已经创建视图
            if (emojiFragment.view == null || moreActionFragment.view == null) {
                // Returns before any fallback when either panel has no view yet, leaving both
                // heights as they were. onViewCreated's third measure is meant for this case.
                Log.e(TAG, "Fragment视图未创建，无法测量高度")
                return
            }
            
            // 测量表情面板高度
            val emojiView = emojiFragment.view
            if (emojiView != null) {
                // Width is fixed to the root's width and height is left unspecified, so
                // measuredHeight is the panel's natural height for that width.
                emojiView.measure(
                    View.MeasureSpec.makeMeasureSpec(binding.root.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val height = emojiView.measuredHeight
                if (height > 0) {
                    emojiPanelHeight = height
                    Log.d(TAG, "测量表情面板高度: $emojiPanelHeight")
                } else {
                    Log.e(TAG, "表情面板测量高度为0")
                }
            } else {
                Log.e(TAG, "表情面板视图为null")
            }

            // 测量更多操作面板高度
            val moreActionView = moreActionFragment.view
            if (moreActionView != null) {
                moreActionView.measure(
                    View.MeasureSpec.makeMeasureSpec(binding.root.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val height = moreActionView.measuredHeight
                if (height > 0) {
                    moreActionsPanelHeight = height
                    Log.d(TAG, "测量更多操作面板高度: $moreActionsPanelHeight")
                } else {
                    Log.e(TAG, "更多操作面板测量高度为0")
                }
            } else {
                Log.e(TAG, "更多操作面板视图为null")
            }
            
            // 如果测量失败，使用默认值
            val defaultHeight = resources.displayMetrics.heightPixels / 3
            // Anything under 200, including a failed 0, becomes a third of the screen height; for
            // example, 2400 / 3 = 800.
            if (emojiPanelHeight < 200) {
                emojiPanelHeight = defaultHeight
                Log.d(TAG, "表情面板高度太小，使用默认高度: $emojiPanelHeight")
            }
            if (moreActionsPanelHeight < 200) {
                moreActionsPanelHeight = defaultHeight
                Log.d(TAG, "更多操作面板高度太小，使用默认高度: $moreActionsPanelHeight")
            }
            
            Log.d(TAG, "最终面板高度 - 表情: $emojiPanelHeight, 更多操作: $moreActionsPanelHeight")
        } catch (e: Exception) {
            Log.e(TAG, "测量面板高度失败: ${e.message}")
            e.printStackTrace()
            
            // 设置默认值
            val defaultHeight = resources.displayMetrics.heightPixels / 3
            // In the error path, only heights still at exactly 0 get the default; earlier values
            // are kept.
            if (emojiPanelHeight == 0) emojiPanelHeight = defaultHeight
            if (moreActionsPanelHeight == 0) moreActionsPanelHeight = defaultHeight
            Log.d(TAG, "使用默认面板高度: $defaultHeight")
        }
    }

    // 获取导航栏高度
    private fun getNavigationBarHeight(): Int {
        // Looks up the platform's navigation_bar_height dimension and returns 0 when the
        // identifier is missing. Nothing here checks whether a bar is actually on screen.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    companion object {
        private const val TAG = "PortraitChatFragment"

        /**
         * Takes no arguments. The chat partner comes from
         * TapRelationInternal.currentChattingFriend, which this fragment reads during view setup
         * and resets in onDestroyView.
         */
        fun newInstance(): PortraitChatFragment {
            return PortraitChatFragment()
        }
    }

    // 全局布局监听器，用于检测软键盘状态
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Third detector; it runs on every layout of the view tree.
        try {
            // view is null once the view is destroyed, so a late callback returns here.
            val root = view ?: return@OnGlobalLayoutListener
            
            // 获取可见区域
            val rect = Rect()
            // Keyboard height is the root view's height minus the bottom of the visible frame. For
            // example, 2400 - 1500 = 900 counts as open, while a gap of 120 counts as closed.
            root.getWindowVisibleDisplayFrame(rect)
            
            // 计算软键盘高度
            val keyboardHeight = root.rootView.height - rect.bottom
            
            // 如果键盘高度大于200像素，认为键盘是打开的
            if (keyboardHeight > 200) {
                lastKeyboardHeight = keyboardHeight
                
                // 计算实际的键盘高度（去除导航栏）
                val actualKeyboardHeight = keyboardHeight - getNavigationBarHeight()
                
                // 只有当计算出的键盘高度大于100像素时才认为是有效的
                if (actualKeyboardHeight > 100 && lastValidKeyboardHeight <= 0) {
                    lastValidKeyboardHeight = actualKeyboardHeight
                    Log.d(TAG, "GlobalLayout - 保存有效键盘高度: $lastValidKeyboardHeight")
                }
                
                // Unlike the other two detectors, this one only does work on the change into
                // KEYBOARD, so repeated layouts with the keyboard up do not resize or scroll
                // again.
                if (currentPanelType != PanelType.KEYBOARD) {
                    currentPanelType = PanelType.KEYBOARD
                    
                    // 如果是从表情面板切换到键盘，重置相关标志
                    if (switchingFromEmojiToKeyboard) {
                        Log.d(TAG, "GlobalLayout - 键盘已显示，重置从表情面板切换到键盘的标志")
                        binding.bottom.portraitChatInputEdit.postDelayed({
                            switchingFromEmojiToKeyboard = false
                            emojiToKeyboardHeight = 0
                            adjustInputActionContainerHeight(true)
                        }, 300)
                    } else {
                        adjustInputActionContainerHeight(true)
                    }
                    
                    // 确保滚动到最新消息
                    if (messageAdapter.itemCount > 0) {
                        binding.portraitChatRv.post {
                            binding.portraitChatRv.scrollToPosition(messageAdapter.itemCount - 1)
                        }
                    }
                }
            } else if (keyboardHeight < 200 && currentPanelType == PanelType.KEYBOARD) {
                // A gap of exactly 200 matches neither branch. Below it, a KEYBOARD state drops to
                // NONE and the container collapses.
                currentPanelType = PanelType.NONE
                
                // 重置键盘状态标志
                if (switchingFromEmojiToKeyboard) {
                    switchingFromEmojiToKeyboard = false
                    emojiToKeyboardHeight = 0
                }
                adjustInputActionContainerHeight(false)
            }
        } catch (e: Exception) {
            Log.e(TAG, "全局布局监听器处理异常: ${e.message}")
        }
    }
}
