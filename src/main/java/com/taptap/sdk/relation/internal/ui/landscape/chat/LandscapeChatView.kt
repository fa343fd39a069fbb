/*
 * Builds the landscape chat screen for the current friend: a header with the name and mute icon, a
 * paginated message list, a horizontal quick-message row and input buttons. The constructor
 * inflates the layout and wires every listener. The host feeds messages and friend data in through
 * the public append, set and update methods, and gets user choices back through the
 * ChatActionCallback it registers. The settings menu, long-press and image actions read the friend
 * from TapRelationInternal.currentChattingFriend and log through RelationTracker. While attached
 * to a window, the view listens for send results and patches the matching list item in place.
 */
package com.taptap.sdk.relation.internal.ui.landscape.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyjingfish.openimagelib.OpenImageActivity
import com.flyjingfish.openimagelib.beans.DownloadParams
import com.flyjingfish.openimagelib.listener.MediaActionCallback
import com.flyjingfish.openimagelib.listener.OnPermissionsInterceptListener
import com.flyjingfish.openimagelib.listener.OnRequestPermissionListener
import com.flyjingfish.openimagelib.OpenImage
import com.taptap.sdk.components.androidx.dialog.CommonDialogFragment
import com.taptap.sdk.components.support.popupwindow.CommonPopupWindow
import com.taptap.sdk.components.androidx.popupwindow.ListItemDelegate
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.dp
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.ChatActionCallback
import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.extensions.goTapTap
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.ui.input.InputDialog
import com.taptap.sdk.relation.internal.ui.message.MessageItemDecoration
import com.taptap.sdk.relation.internal.ui.message.MessageListAdapter
import com.taptap.sdk.relation.internal.ui.message.OnQuickMessageItemClickListener
import com.taptap.sdk.relation.internal.ui.message.QuickMessageAdapter
import com.taptap.sdk.relation.internal.ui.widgets.RefreshLoadRecyclerView
import com.taptap.sdk.relation.internal.ui.widgets.dialog.UnfollowDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.HintItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.MessagePopupDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.TextItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate
import com.taptap.sdk.relation.internal.utils.PermissionUtils
import com.taptap.sdk.relation.internal.utils.copyText2Clipboard
import com.taptap.sdk.relation.internal.utils.findFirstFullyVisibleItemPosition

/**
 * JvmOverloads generates the one- and two-argument constructors, so the view can be created from
 * code or inflated from XML with attributes.
 */
class LandscapeChatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Each child is looked up lazily, on first access. That lookup only succeeds after init has
     * inflated the layout into this view, so no child may be touched before that call.
     */
    private val chatFriendName: TextView by lazy { requireViewById(R.id.landscape_chat_friend_name) }
    private val chatMuteIcon: ImageView by lazy { requireViewById(R.id.landscape_chat_mute) }
    private val chatButton: TextView by lazy { requireViewById(R.id.landscape_chat_input_edit) }
    private val emojiIcon: ImageView by lazy { requireViewById(R.id.landscape_chat_emoji_icon) }
    private val moreActionButton: ImageView by lazy { requireViewById(R.id.landscape_chat_more_action_icon) }
    private val chatMoreBtn: ImageView by lazy { requireViewById(R.id.landscape_chat_more) }
    private val quickMessageRv: RecyclerView by lazy { requireViewById(R.id.landscape_chat_quick_message_rv) }
    private val messageListRv: RefreshLoadRecyclerView by lazy { requireViewById(R.id.landscape_chat_content_rv) }

    /**
     * Both adapters are created when their fields are initialized, before the init block runs, so
     * init can attach listeners to them. messageAdapter.messageList is also the list that the
     * image viewer and the send-state callback read and modify.
     */
    private val messageAdapter = MessageListAdapter()
    private val quickMessageAdapter = QuickMessageAdapter()

    /**
     * Holds the most recent settings popup so that its own row lambdas, which run later, can
     * dismiss it. It is replaced on every tap of chatMoreBtn.
     */
    private var moreActionPopupWindow: PopupWindow? = null

    /**
     * Stays null until setChatActionCallback is called. Every forward uses ?., so actions taken
     * before registration are dropped.
     */
    private var chatActionCallback: ChatActionCallback? = null

    init {
        // Inflation must come first, because every lazy child view below resolves against the
        // children added here.
        inflate(context, R.layout.view_landscape_chat_view, this)

        messageListRv.run {
            // Only load-more is enabled here. The host can reach the same widget through
            // getRefreshLayout.
            setActionEnable(isRefreshEnable = true)
            // The layout is vertical and not reversed, so index 0 is the top row.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            messageAdapter.setOnItemClickListener(object :
                MessageListAdapter.OnImageMessageClickListener {
                override fun onImageMessageClick(
                    view: View,
                    messageItem: MessageItem,
                    position: Int
                ) {
                    // Opens an image viewer built from the chained calls. Clicks map back to this
                    // recycler, using message_image_only_image as each row's image view id. The
                    // whole message list is handed over, and paging starts at the tapped position.
                    OpenImage.with(context)
                        .setClickRecyclerView(this@run) { _, _ -> R.id.message_image_only_image }
                        .setSrcImageViewScaleType(ImageView.ScaleType.CENTER_CROP, true)
                        .setImageUrlList(messageAdapter.messageList)
                        .setClickPosition(position)
                        .setMediaActionCallback(object : MediaActionCallback {
                            // Both tracker callbacks report against the messageItem captured when
                            // the image was tapped. is_send_by_current_user is sent as "1" or "0"
                            // from isSender.
                            override fun onDownloadButtonClick() {
                                RelationTracker.click(
                                    "message_detail",
                                    "message_big_image_download_btn",
                                    mutableMapOf(
                                        "message_obj_type" to "userMsg",
                                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                                    ),
                                    mutableMapOf(
                                        "message_id" to messageItem.messageId,
                                        "message_type" to messageItem.getTrackMessageType(),
                                        "is_send_by_current_user" to if (messageItem.isSender()) "1" else "0"
                                    )
                                )
                            }

                            override fun onImageOpen() {
                                RelationTracker.view(
                                    "message_detail",
                                    "message_big_image",
                                    mutableMapOf(
                                        "message_obj_type" to "userMsg",
                                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                                    ),
                                    mutableMapOf(
                                        "message_id" to messageItem.messageId,
                                        "message_type" to messageItem.getTrackMessageType(),
                                        "is_send_by_current_user" to if (messageItem.isSender()) "1" else "0"
                                    )
                                )
                            }
                        })
                        .setOnPermissionsInterceptListener(object : OnPermissionsInterceptListener {
                            override fun hasPermissions(
                                activity: OpenImageActivity?,
                                permissions: Array<out String>
                            ): Boolean {
                                // With no activity, the permission check reports false.
                                return if (activity != null) {
                                    PermissionUtils.hasStoragePermission(activity)
                                } else {
                                    false
                                }
                            }

                            override fun requestPermission(
                                activity: OpenImageActivity?,
                                permissions: Array<out String>,
                                callback: OnRequestPermissionListener
                            ) {
                                // Asks for storage permission through PermissionUtils when an
                                // activity is present; the viewer hears the answer in its
                                // permission result. Without an activity the request is refused.
                                if (activity != null) {
                                    PermissionUtils.requestStoragePermission(activity)
                                } else {
                                    callback.onCall(false)
                                }
                            }
                        })
                        .setShowDownload(DownloadParams().apply {
                            // The download button uses download_icon in a 32dp square, inset 20dp
                            // from the right and bottom by the margins below; toPx converts each
                            // dp value.
                            setDownloadSrc(R.drawable.download_icon)
                            setDownloadLayoutParams(
                                FrameLayout.LayoutParams(32f.toPx(), 32f.toPx()).apply {
                                    gravity = 8388693
                                    rightMargin = 20f.toPx()
                                    bottomMargin = 20f.toPx()
                                })
                        })
                        .show()
                }
            })
            // The adapter is attached only after its image-click listener is registered, and the
            // item decoration is added once here.
            adapter = messageAdapter
            addItemDecoration(MessageItemDecoration())
        }

        // Each tap logs the settings click and builds a fresh popup with four rows: remark,
        // unfollow, mute toggle and the more-settings hint. The popup is stored in
        // moreActionPopupWindow before any row can be tapped.
        chatMoreBtn.setOnClickListener {
            RelationTracker.click(
                "message_detail", "single_message_obj_settings",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                )
            )
            moreActionPopupWindow = CommonPopupWindow.Builder(context)
                .setDelegate(
                    ListItemDelegate.Builder()
                        .use { adapter ->
                            adapter.register(ToggleItemDelegate.Toggle::class.java, ToggleItemDelegate())
                            // Every row class used in setItems must be registered with its
                            // delegate here, or the list would have no delegate to render that row
                            // type.
                            adapter.register(HintItemDelegate.Hint::class.java, HintItemDelegate())
                            adapter.register(TextItemDelegate.Text::class.java, TextItemDelegate())
                        }
                        .setItems(
                            listOf(
                                TextItemDelegate.Text("设置备注") {
                                    RelationTracker.click(
                                        "message_detail", "message_obj_settings_item",
                                        mutableMapOf(
                                            "message_obj_type" to "userMsg",
                                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                                        ),
                                        mutableMapOf("item_key" to "set_remark")
                                    )
                                    // The popup is dismissed before the dialog opens. Type 4 is
                                    // the remark entry; the bottom buttons use the same helper
                                    // with types 1 to 3.
                                    moreActionPopupWindow?.dismiss()
                                    openInputDialog(4)
                                },
                                TextItemDelegate.Text("取消关注") {
                                    RelationTracker.click(
                                        "message_detail", "message_obj_settings_item",
                                        mutableMapOf(
                                            "message_obj_type" to "userMsg",
                                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                                        ),
                                        mutableMapOf("item_key" to "not_follow")
                                    )
                                    moreActionPopupWindow?.dismiss()
                                    // The confirm dialog gets its fragment manager only when the
                                    // context is an AppCompatActivity; otherwise the builder
                                    // receives null. Confirming only forwards onUnfollowClick to
                                    // the host. The extras tag the dialog with the page name and
                                    // the friend's sdkUserId.
                                    CommonDialogFragment.Builder((context as? AppCompatActivity)?.supportFragmentManager)
                                        .setDelegate(UnfollowDelegate({
                                            chatActionCallback?.onUnfollowClick()
                                        }))
                                        .setWidth(300.dp.toInt())
                                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                        .putExtras(
                                            "user_follow_dialog_page",
                                            "message_detail"
                                        )
                                        .putExtras(
                                            "user_follow_dialog_user_id",
                                            TapRelationInternal.currentChattingFriend.user.sdkUserId
                                        )
                                        .build()
                                        .show()
                                },
                                ToggleItemDelegate.Toggle(
                                    "免打扰",
                                    TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute
                                ) { b ->
                                    RelationTracker.click(
                                        "message_detail",
                                        "message_obj_settings_silence_switch",
                                        mutableMapOf(
                                            "message_obj_type" to "userMsg",
                                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                                        ),
                                        mutableMapOf("item_status" to if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) "on" else "off")
                                    )
                                    // Forwards the toggle's new state b to the host. This view
                                    // never writes isMute itself, so the status logged above is
                                    // whatever currentChattingFriend held when the toggle fired.
                                    chatActionCallback?.onNoticeCheckChanged(b)
                                },
                                HintItemDelegate.Hint("更多设置", "需前往TapTap") {
                                    moreActionPopupWindow?.dismiss()
                                    // One session id is generated per tap and sent both in the
                                    // tracker event and to goTapTap, so the two can be matched.
                                    val sessionId = generateSessionId()
                                    RelationTracker.click(
                                        "message_detail",
                                        "message_obj_settings_more_settings",
                                        mutableMapOf(
                                            "message_obj_type" to "userMsg",
                                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                                        ),
                                        mutableMapOf("session_id" to sessionId)
                                    )
                                    goTapTap(
                                        targetUri = TapRelationInternal.goTapNotificationUri,
                                        sessionId = sessionId
                                    )
                                }
                            ))
                        .build()
                )
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .build()
            // The popup is shown under the tapped button. The view events below fire only if it is
            // actually showing, one for each of the four menu rows.
            moreActionPopupWindow?.showAsDropDown(it)
            moreActionPopupWindow?.let {
                if (it.isShowing) {
                    RelationTracker.view(
                        "message_detail",
                        "message_obj_settings_silence_switch",
                        mutableMapOf(
                            "message_obj_type" to "userMsg",
                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                        ),
                        mutableMapOf("item_status" to if (TapRelationInternal.currentChattingFriend.messageInboxInfo.isMute) "on" else "off")
                    )
                    RelationTracker.view(
                        "message_detail",
                        "message_obj_settings_more_settings",
                        mutableMapOf(
                            "message_obj_type" to "userMsg",
                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                        )
                    )
                    RelationTracker.view(
                        "message_detail", "message_obj_settings_item",
                        mutableMapOf(
                            "message_obj_type" to "userMsg",
                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                        ),
                        mutableMapOf("item_key" to "set_remark")
                    )
                    RelationTracker.view(
                        "message_detail", "message_obj_settings_item",
                        mutableMapOf(
                            "message_obj_type" to "userMsg",
                            "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                        ),
                        mutableMapOf("item_key" to "not_follow")
                    )
                }
            }
        }
        // The chat field and the two icons all open the same input dialog, with types 1, 2 and 3.
        chatButton.setOnClickListener {
            openInputDialog(1)
        }
        emojiIcon.setOnClickListener {
            openInputDialog(2)
        }
        moreActionButton.setOnClickListener {
            openInputDialog(3)
        }

        // The quick messages scroll horizontally in a single row.
        quickMessageRv.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        quickMessageRv.adapter = quickMessageAdapter
        quickMessageAdapter.setOnItemClickListener(object : OnQuickMessageItemClickListener {
            override fun onQuickMessageClick(quickMessage: QuickMessage, position: Int) {
                // Quick-message taps go straight to the host with the item and its position;
                // nothing is sent from this view.
                chatActionCallback?.onClickQuickMessage(quickMessage, position)
            }
        })
        messageAdapter.setOnItemLongClickListener(object : MessageListAdapter.OnItemLongClickListener {
            override fun onItemLongClick(
                view: View,
                holder: BaseMessageVH?,
                item: MessageItem,
                position: Int
            ) {
                // Every long press on a message row is routed to handlerItemLongClick with the row
                // view, the item and its adapter position.
                handlerItemLongClick(position, view, item)
            }
        })
    }

    /**
     * Shows the copy/delete popup next to a long-pressed message. The method builds the popup and
     * wires copy and delete, then measures the content. It then picks above or below the row from
     * the list's scroll state, and posts the show call to the row view. Copy is only offered for
     * items whose type is "user".
     */
    private fun handlerItemLongClick(position: Int, view: View, item: MessageItem) {
        val window = CommonPopupWindow.Builder(context)
            .setDelegate(MessagePopupDelegate())
            .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .build()
        if (item.type == "user") {
            window.contentView.requireViewById<View>(R.id.copy_layout).visible()
        } else {
            window.contentView.requireViewById<View>(R.id.copy_layout).gone()
        }

        // Copy logs the action, shows a toast, puts contents.text on the clipboard and closes the
        // popup.
        window.contentView.requireViewById<View>(R.id.copy_layout).setOnClickListener {
            RelationTracker.click(
                "message_detail", "copy_message",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                mutableMapOf(
                    "message_id" to item.messageId,
                    "message_type" to item.getTrackMessageType(),
                    "is_send_by_current_user" to if (item.isSender()) "1" else "0"
                )
            )
            showToast("已复制")
            copyText2Clipboard(view.context, item.contents.text)
            window.dismiss()
        }
        window.contentView.requireViewById<View>(R.id.delete_layout).setOnClickListener {
            RelationTracker.click(
                "message_detail", "del_message",
                mutableMapOf(
                    "message_obj_type" to "userMsg",
                    "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                ),
                mutableMapOf(
                    "message_id" to item.messageId,
                    "message_type" to item.getTrackMessageType(),
                    "is_send_by_current_user" to if (item.isSender()) "1" else "0"
                )
            )
            // Deletion sends the friend id and a one-element id list. On success, the row is
            // removed on the main thread using both the long-press position and the item.
            RelationApi.deleteMessage(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                listOf(item.messageId),
                object : TapTapCallback<Unit> {
                    override fun onFail(exception: TapTapException) {
                        showToast("删除失败")
                    }

                    override fun onSuccess(result: Unit) {
                        runOnMain {
                            messageAdapter.removeMessage(position, item)
                        }
                        showToast("删除成功")
                    }
                })
            // The popup closes right away, without waiting for the server result.
            window.dismiss()
        }
        // Measuring with UNSPECIFIED specs gives the popup its natural size before it is shown.
        // That size is needed for centering and for the upward offset.
        window.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val contentViewWidth: Int = window.contentView.measuredWidth
        // The extra 8dp raises the upward offset, so the popup's bottom sits 8dp above the row's
        // top.
        val contentViewHeight: Int = window.contentView.measuredHeight + 8.dp.toInt()

        // 获取点击的 View 在屏幕上的位置
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // 获取 messageListRv 在屏幕上的位置
        val rvLocation = IntArray(2)
        messageListRv.getLocationOnScreen(rvLocation)
        // 点击项相对 messageListRv 顶部的偏移，用于判断显示在点击项上方还是下方
        val spaceBelow = location[1] - rvLocation[1]
        val rvHeight = messageListRv.height
        // A value of -1 means no row is fully visible.
        val firstFullyVisibleItemPosition = messageListRv.findFirstFullyVisibleItemPosition()
        // The pressed row comes before the first fully visible one, so it is partly scrolled off
        // the top. The popup goes below it, with the top arrow.
        if (firstFullyVisibleItemPosition != -1 && firstFullyVisibleItemPosition > position) {
            window.contentView.requireViewById<View>(R.id.arrow_bottom).gone()
            window.contentView.requireViewById<View>(R.id.arrow_top).visible()
            view.post {
                // The x offset centers the popup on the row: a row 400 wide and a popup 120 wide
                // give 200 - 60 = 140. Posting defers the show to the view's message queue.
                window.showAsDropDown(view, view.width / 2 - contentViewWidth / 2, 0)
            }
        } else if (firstFullyVisibleItemPosition == -1) {
            // With no fully visible row, the half-height test decides. In a list 600 tall, offset
            // 200 goes below (200 < 300) and offset 400 goes above.
            if (spaceBelow < rvHeight / 2) {
                window.contentView.requireViewById<View>(R.id.arrow_bottom).gone()
                window.contentView.requireViewById<View>(R.id.arrow_top).visible()
                view.post {
                    // 显示在 View 的下方
                    window.showAsDropDown(view, view.width / 2 - contentViewWidth / 2, 0)

                }
            } else {
                window.contentView.requireViewById<View>(R.id.arrow_bottom).visible()
                window.contentView.requireViewById<View>(R.id.arrow_top).gone()
                // The y offset lifts the popup from under the row to above it. For example, a row
                // 80px tall and a contentViewHeight of 124px give -204.
                view.post {
                    // 显示在 View 的上方
                    window.showAsDropDown(
                        view,
                        view.width / 2 - contentViewWidth / 2,
                        -view.height - contentViewHeight
                    )
                }
            }

        } else {
            // Otherwise the row is at or after the first fully visible one, and the popup goes
            // above it with the bottom arrow.
            window.contentView.requireViewById<View>(R.id.arrow_bottom).visible()
            window.contentView.requireViewById<View>(R.id.arrow_top).gone()
            view.post {
                // 显示在 View 的上方
                window.showAsDropDown(
                    view,
                    view.width / 2 - contentViewWidth / 2,
                    -view.height - contentViewHeight
                )
            }
        }
    }

    private fun openInputDialog(inputType: Int) {
        // InputDialog opens only when the context is an AppCompatActivity, under the fixed tag
        // "input_dialog". With any other context the tap does nothing.
        val activity = context as? AppCompatActivity
        if (activity != null) {
            InputDialog.newInstance(inputType).show(activity.supportFragmentManager, "input_dialog")
        }
    }

    fun appendHistoryMessageList(list: List<MessageItem>, append: Boolean = true) {
        // History, single and batch appends pass straight to messageAdapter. The append flag
        // defaults to true unless the caller overrides it.
        messageAdapter.appendHistoryMessageList(list, append)
    }

    fun appendMessage(message: MessageItem) {
        messageAdapter.appendMessage(message)
    }

    fun appendMessageList(list: List<MessageItem>) {
        messageAdapter.appendMessageList(list)
    }

    fun clearMessage() {
        // Clearing sets an empty list and relies on setMessageList's default second argument.
        messageAdapter.setMessageList(emptyList())
    }

    /** The list widget itself, which has pull-to-refresh (older messages) enabled in init. */
    val refreshLayout: RefreshLoadRecyclerView
        get() = messageListRv

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Send-result listening is tied to window attachment. The callback is registered and
        // removed in pairs, so a detached view gets no updates.
        TapRelationInternal.registerMessageStateCallback(messageSendStateCallback)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TapRelationInternal.unregisterMessageStateCallback(messageSendStateCallback)
    }

    fun onRealtimeMuteMessageReceived(message: RealtimeMuteMessage) {
        // A realtime push toggles only the header mute icon; nothing else in the view changes.
        if (message.isMute) {
            chatMuteIcon.visible()
        } else {
            chatMuteIcon.gone()
        }
    }

    fun setChatActionCallback(callback: ChatActionCallback) {
        // Replaces any earlier callback; only the latest one receives menu, quick-message and
        // unfollow actions.
        chatActionCallback = callback
    }

    /**
     * Declared after init but only read in onAttachedToWindow and onDetachedFromWindow. Those run
     * after construction, so the field is initialized by then.
     */
    private val messageSendStateCallback = object : MessageSendStateCallback {
        override fun onSendMessageResult(
            success: Boolean,
            message: MessageItem,
            sendState: Int
        ) {
            // 找到现有列表中对应的 item，更新其 sendState,并通知 recyclerView 局部刷新
            val currentMessage =
                messageAdapter.messageList.find { it.sendMessageId == message.sendMessageId }
            // Items are matched on sendMessageId; with no match, nothing changes. A sent message
            // replaces the old object at the same index; a failure keeps the local one, so it can
            // be resent. Either gets the new sendState. The row is refreshed on the main thread
            // with a Unit payload, so only that item rebinds.
            currentMessage?.let { matchItem ->
                val index = messageAdapter.messageList.indexOf(matchItem)
                messageAdapter.messageList[index] = (if (success) message else matchItem).apply { sendParams.sendState = sendState }
                runOnMain {
                    messageAdapter.notifyItemChanged(index, Unit)
                }
            }
        }
    }

    fun setMessageList(list: List<MessageItem>, append: Boolean = true) {
        // Forwards to the adapter's replace-style setter. The append flag defaults to true, as in
        // appendHistoryMessageList.
        messageAdapter.setMessageList(list, append)
    }

    fun setQuickMessageList(list: List<QuickMessage>) {
        // An empty list hides the row and leaves the adapter's data untouched. Otherwise the row
        // is shown and refilled.
        if (list.isEmpty()) {
            quickMessageRv.gone()
        } else {
            quickMessageRv.visible()
            quickMessageAdapter.setData(list)
        }
    }

    fun updateFriendAlias(alias: String) {
        // An empty alias falls back to the current friend's user name.
        chatFriendName.text =
            alias.ifEmpty { TapRelationInternal.currentChattingFriend.user.name }
    }

    fun updateFriendInfo(item: FriendsListItem) {
        // The name comes from getName. The mute icon follows the item's inbox info, with the same
        // show/hide rule as the realtime handler.
        chatFriendName.text = item.getName()
        if (item.messageInboxInfo.isMute) {
            chatMuteIcon.visible()
        } else {
            chatMuteIcon.gone()
        }
    }


}
