/*
 * Shows a bottom-anchored dialog for writing a chat message to the current friend, or for editing
 * that friend's alias, chosen by the open type passed in the arguments bundle. onCreate reads the
 * type. onViewCreated adds the emoji and more-action child fragments, both hidden, into one shared
 * container, then calls initEdit to pick the starting panel and initClickListeners to wire the
 * buttons. The switch methods show at most one panel at a time and keep the emoji button icon in
 * step with it. A keyboard callback registered with TapRelationInternal resizes the container and
 * is removed in onDestroyView, while emoji picks arrive through the activity view model.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.InputMethodManager
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentInputDialogBinding
import com.taptap.sdk.relation.internal.KeyboardChangeCallback
import com.taptap.sdk.relation.internal.MessageSendStateCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerDialogFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.ui.arch.viewBinding
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The constructor stays public so the framework can recreate the fragment; callers use newInstance,
 * which guarantees the open type is in the arguments bundle.
 */
internal class InputDialog constructor() : BaseMessengerDialogFragment() {

    companion object {
        private const val KEY_OPEN_TYPE = "KEY_OPEN_TYPE"

        /**
         * Storing the type in the arguments bundle rather than a field lets it be restored when
         * the framework recreates the fragment; onCreate reads it back.
         */
        fun newInstance(openType: Int): InputDialog = InputDialog().apply {
            arguments = Bundle().apply {
                putInt(KEY_OPEN_TYPE, openType)
            }
        }
    }

    // 1: text input, 2: emoji, 3: more actions, 4: set alias
    private var openType: Int? = 1

    /**
     * The binding's root is what onCreateView returns, so every binding access below happens from
     * view creation onwards.
     */
    internal val binding: FragmentInputDialogBinding by viewBinding()

    /**
     * Resolved lazily on first use. context!! throws if this is touched while the fragment is
     * detached, so it is only reached from view callbacks.
     */
    private val imeService by lazy {
        context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Both panel fragments are created once per dialog and added in onViewCreated. Every switch
     * method reuses these same objects through show and hide and never replaces them.
     */
    private val moreActionFragment = InputMoreActionFragment()
    private val emojiFragment = InputEmojiFragment()

    /**
     * Clearing focus matters because the focus listener reacts only when the field gains focus.
     * Without it, tapping the field again after opening a panel would not hide the panel.
     */
    private fun hideSoftInput() {
        imeService.hideSoftInputFromWindow(binding.inputDialogText.windowToken, 0)
        binding.inputDialogText.clearFocus()
    }

    override val trackPage: String
        get() = ""

    /**
     * Sizes the action container to the keyboard so a panel swapped in takes the keyboard's place.
     * For example, height 800 with orientation 1 makes the container 800 px tall. With orientation
     * 0 or less, the existing height is written back unchanged.
     */
    private val keyboardChangeCallback = object : KeyboardChangeCallback {
        override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
            binding.inputDialogActionContainer.apply {
                val params = layoutParams
                if (orientation > 0) {
                    params.height = height
                }
                layoutParams = params
            }
        }

        // Returning to WRAP_CONTENT lets the container shrink to whatever panel, if any, is shown.
        override fun onKeyboardHidden() {
            binding.inputDialogActionContainer.apply {
                val params = layoutParams
                params.height = WRAP_CONTENT
                layoutParams = params
            }
        }

    }

    private fun initClickListeners() {
        // 选择更多
        binding.inputDialogAddWidget.setOnClickListener {
            switchToMoreAction()
        }
        // 选择emoji
        binding.inputDialogAddEmoji.setDebounceClickListener {
            // Acts as a toggle. A visible emoji panel goes back to the keyboard; otherwise the
            // emoji panel opens, including when the more-action panel is showing.
            if (emojiFragment.isVisible) {
                switchToInput()
            } else {
                switchToEmoji()
            }
        }

        // 发送
        binding.inputDialogSendButton.setDebounceClickListener {
            hideSoftInput()
            // In alias mode the dialog is dismissed only on success. A failure shows a toast and
            // keeps the dialog and its text open.
            if (openType == 4) {// 设置备注
                val userId = TapRelationInternal.currentChattingFriend.user.sdkUserId
                val newAlias = binding.inputDialogText.text.toString()
                RelationApi.setAlias(userId, newAlias, object : TapTapCallback<Unit> {
                    override fun onSuccess(result: Unit) {
                        // The local store is updated only after the server call reports success,
                        // so the cached alias never runs ahead of the server.
                        MessengerDataStore.updateAlias(userId, newAlias)
                        showToast("修改成功")
                        dismissAllowingStateLoss()
                    }

                    override fun onFail(exception: TapTapException) {
                        showToast("修改失败")
                    }
                })
            } else {//发送消息
                // The random id ties this send to its result, because the registered callback
                // receives results for any message whose result is reported to it.
                val messageSendId = UUID.randomUUID().toString()
                TapRelationInternal.registerMessageStateCallback(object : MessageSendStateCallback {
                    override fun onSendMessageResult(
                        isSuccess: Boolean,
                        itemMessage: MessageItem,
                        sendState: Int
                    ) {
                        // When the ids match, the callback unregisters itself and then tracks
                        // success or failure.
                        if (messageSendId == itemMessage.sendMessageId) {
                            TapRelationInternal.unregisterMessageStateCallback(this)
                            if (isSuccess) {
                                RelationTracker.track(
                                    "messageSendSuccess",
                                    "message_detail",
                                    "message",
                                    mutableMapOf(
                                        "message_obj_type" to "userMsg",
                                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                                    ),
                                    mutableMapOf(),
                                    mutableMapOf(
                                        "message_id" to itemMessage.messageId,
                                        "game_id" to TapRelationInternal.tapAppId,
                                        "message_type" to "message_words",
                                    )
                                )
                            } else {
                                RelationTracker.track(
                                    "messageSendFailed",
                                    "message_detail",
                                    "message",
                                    mutableMapOf(
                                        "message_obj_type" to "userMsg",
                                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                                    ),
                                    mutableMapOf("failed_reason" to "send message failed"),
                                    mutableMapOf(
                                        "message_type" to "message_words",
                                        "game_id" to TapRelationInternal.tapAppId,
                                        "send_message_id" to messageSendId
                                    )
                                )
                            }
                        }
                    }
                })
                RelationTracker.click(
                    "message_detail",
                    "message_send_btn",
                    mutableMapOf(
                        "message_obj_type" to "userMsg",
                        "message_obj_id" to TapRelationInternal.currentChattingFriend.user.sdkUserId
                    ), mutableMapOf("block" to "expand_area")
                )
                // The text is sent as typed. The send button is hidden while the field is empty,
                // so the button cannot send an empty string.
                activityViewModel.sendMessage(
                    TapRelationInternal.currentChattingFriend.user.sdkUserId,
                    messageSendId,
                    binding.inputDialogText.text.toString()
                )
                // Dismissal happens right after the send request without waiting for the result.
                // The callback registered above is held by TapRelationInternal, not by this
                // dialog.
                dismissAllowingStateLoss()
            }
        }
    }

    private fun initEdit() {
        binding.inputDialogInputContainer.apply {
            // Deferred to pre-draw so the container is shown and stretched to the full screen
            // width only once it is about to be drawn.
            doOnPreDraw {
                visible()
                val lp = layoutParams
                lp.width = requireContext().resources.displayMetrics.widthPixels
                layoutParams = lp
            }
        }
        if (isLandscape()) {
            binding.inputDialogSendButton.textSize = 12f
            binding.inputDialogSendButton.setBackgroundResource(R.drawable.bg_input_action_button_landscape)
        } else {
            binding.inputDialogSendButton.textSize = 14f
            binding.inputDialogSendButton.setBackgroundResource(R.drawable.bg_input_action_button_portrait)
        }
        // This is the default label. switchToSetAlias, called later in this same method,
        // overwrites it with the alias label, so the order of these steps matters.
        binding.inputDialogSendButton.text = "发送"

        binding.inputDialogText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An empty field hides the send button. In alias mode, pasting 13 characters keeps the
            // first 10 and shows a toast. The delete fires this watcher again at length 10, which
            // stops the trimming.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrEmpty()) {
                    binding.inputDialogSendButton.gone()
                } else {
                    binding.inputDialogSendButton.visible()
                    if (openType == 4 && editable.length > 10) {
                        editable.delete(10, editable.length)
                        showToast("最多输入十个字")
                    }
                }
            }

        })

        // Values outside 1 to 4, or a null type, match no branch. Both panels then stay hidden and
        // the keyboard is not requested.
        when (openType) {
            1 -> switchToInput()
            2 -> switchToEmoji()
            3 -> switchToMoreAction()
            4 -> switchToSetAlias()
        }
    }

    /**
     * The emoji button switches to a keyboard icon so the next tap on it returns to typing. The
     * emoji panel is shown before the other panel is hidden, in two separate transactions.
     */
    private fun switchToEmoji() {
        binding.inputDialogAddEmoji.setImageResource(R.drawable.input_keyboard_icon)
        hideSoftInput()
        childFragmentManager.beginTransaction()
            .show(emojiFragment)
            .commitAllowingStateLoss()
        childFragmentManager.beginTransaction()
            .hide(moreActionFragment)
            .commitAllowingStateLoss()
    }

    /**
     * The keyboard is requested 500 ms after focus rather than at once.
     */
    private fun switchToInput() {
        binding.inputDialogAddEmoji.setImageResource(R.drawable.inout_emoji_icon)
        childFragmentManager.beginTransaction()
            .hide(emojiFragment)
            .commitAllowingStateLoss()
        childFragmentManager.beginTransaction()
            .hide(moreActionFragment)
            .commitAllowingStateLoss()
        binding.inputDialogText.requestFocus()
        binding.inputDialogText.postDelayed({
            imeService.showSoftInput(binding.inputDialogText, 0)
        }, 500)
    }

    /**
     * The emoji icon is reset because the emoji panel is hidden by this switch.
     */
    private fun switchToMoreAction() {
        binding.inputDialogAddEmoji.setImageResource(R.drawable.inout_emoji_icon)
        hideSoftInput()
        childFragmentManager.beginTransaction()
            .show(moreActionFragment)
            .commitAllowingStateLoss()
        childFragmentManager.beginTransaction()
            .hide(emojiFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Both toggle buttons are hidden so neither panel can be opened while the alias is edited. The
     * keyboard is requested after 100 ms.
     */
    private fun switchToSetAlias() {
        // 输入备注，隐藏两个tab
        childFragmentManager.beginTransaction()
            .hide(emojiFragment)
            .commitAllowingStateLoss()
        childFragmentManager.beginTransaction()
            .hide(moreActionFragment)
            .commitAllowingStateLoss()
        binding.inputDialogAddWidget.gone()
        binding.inputDialogAddEmoji.gone()

        // The hint is the friend's name followed by the ten-character limit note, which matches
        // the trim in afterTextChanged.
        binding.inputDialogText.hint =
            TapRelationInternal.currentChattingFriend.user.name + "（备注最多十个字）"
        binding.inputDialogSendButton.text = "确认"
        binding.inputDialogText.requestFocus()
        binding.inputDialogText.postDelayed({
            imeService.showSoftInput(binding.inputDialogText, 0)
        }, 100)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This falls back to 1 when the key is missing. If arguments were null, openType would
        // become null and initEdit would open no panel.
        openType = arguments?.getInt(KEY_OPEN_TYPE, 1)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = binding.root

    /**
     * Runs on every start. Clearing the window background leaves only the layout's own background,
     * and the window spans the full width and sits at the bottom.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(null)
            val params = attributes
            params.width = MATCH_PARENT
            params.height = WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            attributes = params
        }
    }

    /**
     * The fragments are added before initEdit runs, because initEdit's switch call shows and hides
     * them. Transactions committed in this order execute in the same order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TapRelationInternal.registerKeyboardChangeCallback(keyboardChangeCallback)

        childFragmentManager.beginTransaction()
            .add(
                R.id.input_dialog_action_container,
                moreActionFragment,
                "more_action_fragment"
            )
            .commitAllowingStateLoss()
        // The second transaction hides both fragments, so neither flashes on screen before
        // initEdit picks the starting state.
        childFragmentManager.beginTransaction()
            .add(
                R.id.input_dialog_action_container,
                emojiFragment,
                "emoji_fragment"
            )
            .hide(moreActionFragment)
            .hide(emojiFragment)
            .commitAllowingStateLoss()
        // Gaining focus, for example by tapping the field, closes whichever panel is open and
        // restores the emoji icon.
        binding.inputDialogText.setOnFocusChangeListener { view, b ->
            if (b) {
                childFragmentManager.beginTransaction()
                    .hide(emojiFragment)
                    .commitAllowingStateLoss()
                childFragmentManager.beginTransaction()
                    .hide(moreActionFragment)
                    .commitAllowingStateLoss()
                binding.inputDialogAddEmoji.setImageResource(R.drawable.inout_emoji_icon)
            }
        }

        initEdit()
        initClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated. A dialog dismissed off the main
        // thread (the alias result) may lose its onDismiss, but never its view's end.
        TapRelationInternal.unregisterKeyboardChangeCallback(keyboardChangeCallback)
    }

    override fun registerObservers() {
        // Collection runs in the fragment's lifecycleScope and stops when that lifecycle is
        // destroyed. collectLatest drops an insert still running when a newer emoji arrives.
        lifecycleScope.launch {
            // An inline emoji goes into the field as an image span at the cursor; a default one is
            // sent at once as an emoji message.
            val handler = EmojiSelectionHandler(this@InputDialog)
            activityViewModel.selectEmoji.collectLatest { emoji -> handler.handle(emoji) }
        }
    }
}
