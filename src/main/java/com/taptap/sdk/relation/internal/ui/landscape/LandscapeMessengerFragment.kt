/*
 * Runs the landscape messenger screen, with a friends list beside a chat pane. Picking a friend
 * records analytics, clears unread counts on the server and locally, and replaces the shared
 * TapRelationInternal.currentChattingFriend. It then loads that friend's chat. Chat-pane actions
 * (quick messages, mute, unfollow, pull to refresh) go to activityViewModel and are keyed on that
 * shared friend. registerObservers feeds view-model and MessengerDataStore flows into the views
 * through collector functions. friendChattingTimestamp times the open chat: selection starts it,
 * and pause, destroy or switching report it and reset it to zero.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.databinding.FragmentLandscapeMessengerBinding
import com.taptap.sdk.relation.internal.ChatActionCallback
import com.taptap.sdk.relation.internal.FriendsListActionCallback
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseMessengerFragment
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.ui.landscape.friendslist.FriendsItemSelectedListener
import com.taptap.sdk.ui.arch.LifecycleAwareViewBinding
import java.util.UUID
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class LandscapeMessengerFragment :
    BaseMessengerFragment() {

    /**
     * onCreateView returns binding.root and ignores its inflater parameter, so the view is
     * inflated by this delegate, using the fragment's own layoutInflater.
     */
    internal val binding: FragmentLandscapeMessengerBinding by LifecycleAwareViewBinding {
        FragmentLandscapeMessengerBinding.inflate(layoutInflater)
    }

    override val trackPage = "friend_and_message_list"

    override fun initElementTrackers() {
        // The reddotCnt value is read once, when the tracker is registered, so later changes to
        // followCount do not update it.
        registerElementTracker(
            binding.landscapeFriendsListView.requireViewById<View>(R.id.landscape_friends_apply_list_icon),
            trackPage, "new_fans",
            extraMap = mutableMapOf("reddotCnt" to MessengerDataStore.followCount.value.toString())
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onDestroyView() {
        // A zero timestamp means no chat is being timed. For example, if a friend was selected at
        // 10000 ms and this runs at 25000 ms, the report is 15000 ms.
        if (friendChattingTimestamp > 0) {
            RelationTracker.pageTime(
                "message_detail",
                TapTime.currentTimeInMillis - friendChattingTimestamp,
                mutableMapOf<String, String>().also {
                    it["is_resume"] = if (!isFirstShown) "1" else "0"
                    it["message_obj_type"] = "userMsg"
                    it["message_obj_id"] = TapRelationInternal.currentChattingFriend.user.sdkUserId
                }
            )
        }
        // Resetting to zero ensures the same interval is never reported a second time by a later
        // pause, destroy or selection.
        friendChattingTimestamp = 0
        // The id is read from the shared current friend before the base class tears the view down.
        TapRelationInternal.lastChatFriendId = TapRelationInternal.currentChattingFriend.user.sdkUserId
        super.onDestroyView()
    }

    override fun onPause() {
        if (friendChattingTimestamp > 0) {
            RelationTracker.pageTime(
                "message_detail",
                TapTime.currentTimeInMillis - friendChattingTimestamp,
                mutableMapOf<String, String>().also {
                    it["is_resume"] = if (!isFirstShown) "1" else "0"
                    it["message_obj_type"] = "userMsg"
                    it["message_obj_id"] = TapRelationInternal.currentChattingFriend.user.sdkUserId
                }
            )
        }
        // onResume does not restart the timer. Only a new friend selection sets
        // friendChattingTimestamp again.
        friendChattingTimestamp = 0
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.landscapeChatEmptyTipsView.onResume()
        // The first showing gets its page view from the friend-selection listener, so only later
        // resumes report here. Inside this branch is_resume is always "1".
        if (!isFirstShown) {
            RelationTracker.pageView("message_detail", mutableMapOf<String, String>().also {
                it["is_resume"] = if (!isFirstShown) "1" else "0"
                it["message_obj_type"] = "userMsg"
                it["message_obj_id"] = TapRelationInternal.currentChattingFriend.user.sdkUserId
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.landscapeFriendsListView.setFriendItemSelectedListener(object : FriendsItemSelectedListener {
            override fun onFriendsSelected(item: FriendsListItem) {
                // The flag is read once, before any reporting, so the page view and the timing
                // report use the same value.
                val isFirstShown = this@LandscapeMessengerFragment.isFirstShown
                RelationTracker.pageView(
                    "message_detail",
                    mutableMapOf<String, String>().also {
                        it["is_resume"] = if (!isFirstShown) "1" else "0"
                        it["message_obj_type"] = "userMsg"
                        it["message_obj_id"] = item.user.sdkUserId
                    }
                )
                // Report the time spent on the previous chat before switching to the new one
                if (friendChattingTimestamp > 0) {
                    // The id still belongs to the previous friend, because currentChattingFriend
                    // is replaced only further down. Moving that assignment above this call would
                    // attribute the old chat's time to the new friend.
                    RelationTracker.pageTime(
                        "message_detail",
                        TapTime.currentTimeInMillis - friendChattingTimestamp,
                        mutableMapOf<String, String>().also {
                            it["is_resume"] = if (!isFirstShown) "1" else "0"
                            it["message_obj_type"] = "userMsg"
                            it["message_obj_id"] = TapRelationInternal.currentChattingFriend.user.sdkUserId
                        }
                    )
                }
                // Unread counts are cleared for both the outgoing and the incoming friend, through
                // RelationApi and on the in-memory inbox info.
                RelationApi.clearUnread(TapRelationInternal.currentChattingFriend.user.sdkUserId)
                TapRelationInternal.currentChattingFriend.messageInboxInfo.unreadCount = 0
                RelationApi.clearUnread(item.user.sdkUserId)
                item.messageInboxInfo.unreadCount = 0
                // The timer restarts for the newly selected friend, after the previous interval
                // has been reported.
                friendChattingTimestamp = TapTime.currentTimeInMillis
                TapRelationInternal.currentChattingFriend = item
                // Loading runs in lifecycleScope, so it is cancelled along with the fragment's
                // lifecycle.
                lifecycleScope.launch {
                    selectedFriendChat(this@LandscapeMessengerFragment, item)
                }
            }
        })
        // The `also` returns the isNotEmpty result unchanged. A cached friends list is shown
        // immediately, and a fetch is started only when the cache is empty.
        if (MessengerDataStore.getFriendsList().isNotEmpty().also { if (it) binding.landscapeFriendsListView.updateFriendsList(MessengerDataStore.getFriendsList()) }.not()) {
            MessengerDataStore.fetchFriendsList()
        }
        binding.landscapeFriendsListView.setActionCallback(object : FriendsListActionCallback {
            override fun onApplyListClick() {
                // The follow red-dot count is reset before the apply list opens, so collectors of
                // followCount see zero.
                MessengerDataStore.followCount.value = 0
                TapRelationInternal.openApplyList()
            }

            override fun onNotificationCheckChanged(checked: Boolean) {
                activityViewModel.setNotificationSetting(checked)
            }
        })
        binding.landscapeChatView.setChatActionCallback(object : ChatActionCallback {
            override fun onClickQuickMessage(quickMessage: QuickMessage, idx: Int) {
                // A fresh UUID for each click ties the registered SendCallback to this particular
                // send request.
                val requestId = UUID.randomUUID().toString()
                TapRelationInternal.registerMessageStateCallback(
                    QuickMessageSendCallback(
                        requestId,
                        quickMessage,
                        idx
                    )
                )
                // An empty objType is treated as plain text and sends the contents. Otherwise the
                // sharing payload goes to a one-element recipient list holding the current friend.
                if (quickMessage.sharing.messageParams.objType.isEmpty()) {
                    activityViewModel.sendMessage(
                        TapRelationInternal.currentChattingFriend.user.sdkUserId,
                        requestId,
                        quickMessage.contents
                    )
                } else {
                    activityViewModel.sendSharingMessage(
                        listOf(TapRelationInternal.currentChattingFriend.user.sdkUserId),
                        sendId = requestId,
                        sharing = quickMessage.sharing
                    )
                }
            }

            override fun onNoticeCheckChanged(checked: Boolean) {
                activityViewModel.setMute(
                    TapRelationInternal.currentChattingFriend.user.sdkUserId,
                    checked
                )
            }

            override fun onUnfollowClick() {
                activityViewModel.unfollowUser(
                    TapRelationInternal.currentChattingFriend.user.sdkUserId,
                    page = "message_detail"
                )
            }
        })
        // The lookup is nullable, so a layout without the close panel simply gets no listener. A
        // click finishes the whole activity.
        view.findViewById<View?>(R.id.landscape_messenger_close_panel)?.setOnClickListener {
            activity?.finish()
        }
        // A pull to refresh requests the page identified by prevPage for the current friend.
        // Results come back through the shared messageRequestCallback.
        binding.landscapeChatView.refreshLayout.onRefresh = {
            activityViewModel.fetchChatMessageList(
                TapRelationInternal.currentChattingFriend.user.sdkUserId,
                prevPage = prevPage,
                messageRequestCallback
            )
        }
    }

    /**
     * Each flow is collected in its own coroutine, so a slow collector does not hold up the
     * others. collectLatest cancels handling of a value that is still running when a newer value
     * arrives.
     */
    override fun registerObservers() {
        activityViewModel.quickMessageList.observe(
            this
        ) {
            binding.landscapeChatView.setQuickMessageList(it)
        }
        lifecycleScope.launch {
            activityViewModel.chatMessageList.collectLatest(
                chatMessageListCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launch {
            activityViewModel.currentChattingFriend.collectLatest(
                currentChattingFriendCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launch {
            activityViewModel.appendMessage.collectLatest(
                appendMessageCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launch {
            activityViewModel.appendMessageList.collectLatest(
                appendMessageListCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launch {
            activityViewModel.appendHistoryMessageList.collectLatest(
                appendHistoryMessageListCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launchWhenStarted {
            MessengerDataStore.friendsList.collectLatest(
                friendsListCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launch {
            activityViewModel.realtimeReceivedMessage.collectLatest(
                realtimeReceivedMessageCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launch {
            activityViewModel.realtimeMuteMessage.collectLatest(
                realtimeMuteMessageCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launch {
            MessengerDataStore.setAlias.collectLatest(
                setAliasCollector(this@LandscapeMessengerFragment)
            )
        }
        lifecycleScope.launch {
            activityViewModel.unfollowResult.collectLatest(
                unfollowResultCollector(
                    this@LandscapeMessengerFragment
                )
            )
        }
        // launchWhenResumed suspends this collection while the fragment is not resumed, so
        // follow-count updates are handled only while the screen is in front.
        lifecycleScope.launchWhenResumed {
            MessengerDataStore.followCount.collectLatest(
                followCountCollector(
                    this@LandscapeMessengerFragment
                )
            )
        }
    }

    /**
     * A single callback instance, bound to this fragment, is reused for every chat-page fetch.
     */
    internal val messageRequestCallback = LandscapeMessageRequestCallback(this)

    internal var prevPage = ""
    /**
     * This is the millisecond TapTime at which the current chat was opened. Zero means no chat is
     * being timed.
     */
    private var friendChattingTimestamp: Long = 0
}
