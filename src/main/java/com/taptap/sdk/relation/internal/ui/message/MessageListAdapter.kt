/*
 * Builds the chat transcript shown in a RecyclerView. It keeps MessageItems in ascending time
 * order, puts synthetic "timeline" items between them as time separators, maps each item to a
 * sender or receiver layout and view holder, and sends taps to navigation, dialogs, snackbars or
 * toasts. All three loading paths pass their input through processTimeline: setMessageList for a
 * full load, appendHistoryMessageList for older messages at the top, and appendMessageList for new
 * messages at the bottom. processTimeline shares the noTimelineMessageCount counter across calls.
 * The view type numbers returned by getItemViewType must match both getLayoutFromViewType and
 * onCreateViewHolder, and click handling is attached again on every bind.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.base.BaseAdapter
import com.taptap.sdk.relation.internal.base.BaseMessageVH
import com.taptap.sdk.relation.internal.extensions.isDuplicated
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.extensions.trackLongClick
import com.taptap.sdk.relation.internal.extensions.trackView
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.Timeline
import com.taptap.sdk.relation.internal.ui.message.viewholders.EmptyVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.MessageTimelineVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverDefaultInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverDeletedVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverEmojiVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverForumVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverGameDetailVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverGameInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverImageVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverMomentVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverReviewVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverSharingVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverTeamInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverTextVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.ReceiverUserVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderDefaultInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderDeletedVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderEmojiVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderForumVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderGameDetailVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderGameInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderImageVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderMomentVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderReviewVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderSharingVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderTeamInviteVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderTextVH
import com.taptap.sdk.relation.internal.ui.message.viewholders.SenderUserVH

/**
 * The lint suppression covers the full notifyDataSetChanged refreshes in setMessageList and
 * appendMessageList; the optional fragment is handed straight to BaseAdapter.
 */
@SuppressLint("NotifyDataSetChanged")
internal class MessageListAdapter(fragment: Fragment? = null) :
    BaseAdapter<MessageItem, BaseMessageVH>(fragment) {

    /**
     * onBindViewHolder calls this with the holder's parent view, the holder itself, the bound item
     * and, as type, the position the holder reports.
     */
    interface OnItemLongClickListener {
        fun onItemLongClick(
            view: View,
            clickedVH: BaseMessageVH?,
            message: MessageItem,
            type: Int
        )
    }

    /**
     * Only image messages reach this callback, with the adapter position of the tapped row.
     */
    interface OnImageMessageClickListener {
        fun onImageMessageClick(view: View, message: MessageItem, position: Int)
    }

    /**
     * Holds at most one listener, and setting another replaces it; until one is set, long presses
     * are still tracked but not forwarded.
     */
    private var onItemLongClickListener: OnItemLongClickListener? = null
    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        onItemLongClickListener = listener
    }

    /**
     * Only image message taps are sent to this listener; while it is null those taps do nothing.
     */
    internal var onItemClickListener: OnImageMessageClickListener? = null
        private set
    fun setOnItemClickListener(listener: OnImageMessageClickListener) {
        onItemClickListener = listener
    }

    /** The rows shown, timeline separators included, in adapter order. */
    val messageList: MutableList<MessageItem>
        get() = dataSet

    // 没有间隔时间的消息数量（5分钟）
    private var noTimelineMessageCount = 0

    /**
     * 判断是否能新增在Adapter中
     */
    private fun canAppend(item: MessageItem): Boolean =
        !dataSet.any { it.type != "timeline" && it.isDuplicated(item) }

    /**
     * Returns a new list holding every element of list, with a timeline separator before each
     * element that starts a new time group. Times are compared in seconds (5 * 60 is the
     * five-minute gap), and Timeline receives time * 1000. A separator is added when the gap to
     * the previous element is at least 300 or when 20 items in a row have gone without one. The
     * count lives in noTimelineMessageCount, which carries over between calls.
     */
    private fun processTimeline(list: List<MessageItem>, firstItem: MessageItem?, isAppend: Boolean): List<MessageItem> {
        val result = mutableListOf<MessageItem>()

        // Each element takes the first matching branch: the last index of list, then index 0,
        // then any other. Example with
        // isAppend false and an empty adapter, times 1000, 1100, 1500: index 0 is added and the
        // counter increments; 1100 is 100 s after 1000, so the counter increments again; 1500 is
        // 400 s later, so the counter resets and a timeline stamped 1500000 goes before it, giving
        // item, item, timeline, item.
        list.forEachIndexed { index, it ->
            when {
                // With firstItem null this works like the general branch. A lone element with
                // firstItem null is left to the index-0 branch.
                index == list.size - 1 && (firstItem != null || index > 0) -> {
                    if(firstItem == null) {
                        val prev = list.getOrNull(index - 1)
                        if (prev != null) {
                            // The counter is tested first. Once 20 messages have joined a group
                            // without a separator, the next one gets a timeline even if it came
                            // within five minutes.
                            if (noTimelineMessageCount < 20 && it.time - prev.time < 5 * 60) {
                                noTimelineMessageCount++
                            } else {
                                noTimelineMessageCount = 0
                                result.add(
                                    MessageItem(
                                        type = "timeline",
                                        timeline = Timeline(
                                            it.time * 1000,
                                            messageId = it.messageId
                                        )
                                    )
                                )
                            }
                        }
                        result.add(it)
                    } else {
                        // During a history prepend, a separator is added only when the existing
                        // top item is a real message at least 300 s newer than this element. The
                        // separator carries the top item's time and id and goes after this
                        // element, between it and the old top item. If the top item is already a
                        // timeline, nothing is added.
                        result.add(it)
                        if (firstItem.type != "timeline" && firstItem.time - it.time >= 5 * 60) {
                            noTimelineMessageCount = 0
                            result.add(
                                MessageItem(
                                    type = "timeline",
                                    timeline = Timeline(
                                        firstItem.time * 1000,
                                        messageId = firstItem.messageId
                                    )
                                )
                            )
                        }
                    }
                }
                // When appending to a non-empty adapter, the first element is compared with the
                // current last item and stamped on a gap of 300 s or more. On a full load
                // (isAppend false) it is never stamped here and only bumps the counter.
                index == 0 -> {
                    if (isAppend && dataSet.isNotEmpty() && it.time - dataSet[itemCount - 1].time >= 5 * 60) {
                        result.add(
                            MessageItem(
                                type = "timeline",
                                timeline = Timeline(
                                    it.time * 1000,
                                    messageId = it.messageId
                                )
                            )
                        )
                        noTimelineMessageCount = 0
                    } else {
                        noTimelineMessageCount++
                    }
                    result.add(it)
                }
                else -> {
                    // index is at least 1 in this branch, so prev always exists; the separator is
                    // stamped with this element's own time and id.
                    val prev = list.getOrNull(index - 1)
                    if (prev != null) {
                        if (noTimelineMessageCount < 20 && it.time - prev.time < 5 * 60) {
                            noTimelineMessageCount++
                        } else {
                            noTimelineMessageCount = 0
                            result.add(
                                MessageItem(
                                    type = "timeline",
                                    timeline = Timeline(
                                        it.time * 1000,
                                        messageId = it.messageId
                                    )
                                )
                            )
                        }
                    }
                    result.add(it)
                }
            }
        }
        return result.toList()
    }


    /**
     * Replaces the whole content with list sorted by time, then refreshes everything and scrolls
     * to the newest row. processTimeline runs before the assignment, so its itemCount checks see
     * the size of the previous content.
     */
    fun setMessageList(list: List<MessageItem>, shouldTimeline: Boolean = true) {
        // 按时间升序排列
        val original = list.sortedBy { it.time }
        setData(processTimeline(original, null, false))
        // When shouldTimeline is false, a separator for the first message is put at index 0, so
        // the list opens with a timestamp. When it is true, the first message has none, because a
        // full load never stamps index 0.
        if (!shouldTimeline && dataSet.isNotEmpty()) {
            val firstItem = dataSet[0]
            dataSet.add(
                0,
                MessageItem(
                    type = "timeline",
                    timeline = Timeline(
                        firstItem.time * 1000,
                        messageId = firstItem.messageId
                    ),
                )
            )
        }
        notifyDataSetChanged()

        // doOnPreDraw runs once, just before the next draw and after the new rows are laid out.
        // itemCount is read at that moment, so the scroll targets the true last row, separators
        // included.
        bindingRecyclerView?.doOnPreDraw {
            // 滚动到最后一条消息
            (it as RecyclerView).scrollToPosition(itemCount - 1)
        }
    }

    /**
     * 加载历史消息
     */
    fun appendHistoryMessageList(list: List<MessageItem>, shouldTimeline: Boolean = true) {

        // Returning early sends no notification and also avoids reading dataSet[0] below.
        if (list.isEmpty()) {
            return
        }
        // 按时间升序排列
        val original = list.sortedBy { it.time }
        // This needs a non-empty dataSet, because dataSet[0] throws IndexOutOfBoundsException on
        // an empty adapter. The current top item is passed as firstItem, so a separator can be
        // placed between the new block and the old content.
        val result = processTimeline(original, dataSet[0], false)
        val sizeBefore = dataSet.size
        // Inserting the sorted block at 0 keeps the whole list ascending only when every history
        // item is older than the current top item.
        dataSet.addAll(0, result)

        // 如果dataSet[0].type !=  timeline，则在 0  位置插入一个 timeline MessageItem，返回的 result 有数据都需要多1
        if (!shouldTimeline && dataSet.size > 0 && dataSet[0].type != "timeline") {
            // After the insertion, dataSet[0] is the oldest new element, and its time and id stamp
            // the leading separator.
            val firstItem = dataSet[0]
            dataSet.add(
                0, MessageItem(
                    type = "timeline",
                    timeline = Timeline(firstItem.time * 1000, messageId = firstItem.messageId)
                )
            )
        }
        // The inserted count is what dataSet grew by, the leading separator included when one was
        // added. The range insert at 0 lets RecyclerView keep the existing rows instead of
        // rebinding everything.
        val count = dataSet.size - sizeBefore
        notifyItemRangeInserted(0, count)
    }

    /**
     * 追加单条消息
     */
    fun appendMessage(message: MessageItem) {
        // A single message goes through the same duplicate filter and separator logic as a batch.
        appendMessageList(listOf(message))
    }

    /**
     * 追加消息列表
     */
    fun appendMessageList(list: List<MessageItem>) {
        // New messages are not sorted here, unlike the loading paths. Items that isDuplicated
        // matches against any shown non-timeline item are dropped before separators are computed,
        // but items inside list are not compared with each other.
        val result = processTimeline(list.filter { canAppend(it) }, null, true)
        // If every message was filtered out, nothing changes and no scroll happens.
        if (result.isNotEmpty()) {
            dataSet.addAll(result)
            notifyDataSetChanged()
            // As in setMessageList, the scroll waits for layout so the last appended row is the
            // target.
            bindingRecyclerView?.doOnPreDraw {
                // 滚动到最后一条消息
                (it as RecyclerView).scrollToPosition(itemCount - 1)
            }
        }

    }


    // 视图类型从 100000 开始编号
    private fun getLayoutFromViewType(viewType: Int): Int = when (viewType) {
        // Apart from 100000, the numbers form sender/receiver pairs: the odd number is the sender
        // layout and the even one the receiver. getItemViewType and onCreateViewHolder use the
        // same numbers, so a new type must go into all three. Any other value, including -1, falls
        // back to item_empty_message.
        100000 -> R.layout.item_timeline


        100019 -> R.layout.item_sender_user
        100020 -> R.layout.item_receiver_user


        100021 -> R.layout.item_sender_text
        100022 -> R.layout.item_receiver_text


        100001 -> R.layout.item_sender_game_invite
        100002 -> R.layout.item_receiver_game_invite


        100003 -> R.layout.item_sender_team_invite
        100004 -> R.layout.item_receiver_team_invite


        100005 -> R.layout.item_sender_game_detail
        100006 -> R.layout.item_receiver_game_detail


        100015 -> R.layout.item_sender_forum
        100016 -> R.layout.item_receiver_forum


        100007 -> R.layout.item_sender_moment
        100008 -> R.layout.item_receiver_moment


        100013 -> R.layout.item_sender_review
        100014 -> R.layout.item_receiver_review


        100017 -> R.layout.item_sender_sharing
        100018 -> R.layout.item_receiver_sharing


        100023 -> R.layout.item_sender_image
        100024 -> R.layout.item_receiver_image


        100025 -> R.layout.item_sender_emoji
        100026 -> R.layout.item_receiver_emoji


        100027 -> R.layout.item_sender_deleted
        100028 -> R.layout.item_receiver_deleted


        100029 -> R.layout.item_sender_default_invite
        100030 -> R.layout.item_receiver_default_invite


        else -> R.layout.item_empty_message
    }

    /**
     * The count includes timeline separators, so every position given to notify calls and
     * listeners is a dataSet index that counts them.
     */
    override fun getItemCount(): Int = dataSet.size

    override fun getItemViewType(position: Int): Int {
        val item = dataSet[position]
        // A top-level "user" item is a plain text bubble (100021/100022), unlike an "object" with
        // objType "user", which uses the user card pair. "deleted" uses the deleted placeholder
        // pair. Any other type gives -1, which leads to the empty layout and EmptyVH.
        return when (item.type) {
            "timeline" -> 100000

            "object" -> getObjMessageType(item)

            "user" -> if (item.isSender()) {
                100021
            } else {
                100022
            }

            "deleted" -> if (item.isSender()) {
                100027
            } else {
                100028
            }

            else -> -1
        }
    }


    /**
     * Each objType selects a sender/receiver pair through isSender. Invites are checked against
     * TapRelationInternal.clientId. For example, a team_invite from another app's clientId sent by
     * this user gives 100029, which maps to item_sender_default_invite and SenderDefaultInviteVH.
     * Any objType not listed gets the sharing pair 100017/100018.
     */
    private fun getObjMessageType(item: MessageItem) = when (item.objType) {

        "team_invite" -> {
            // 非当前应用的队伍邀请，显示默认邀请样式
            if (item.teamInvite.clientId == TapRelationInternal.clientId) {
                if (item.isSender()) {
                    100003
                } else {
                    100004
                }
            } else {
                if (item.isSender()) {
                    100029
                } else {
                    100030
                }
            }
        }

        "user" -> if (item.isSender()) {
            100019
        } else {
            100020
        }



        "topic" -> if (item.isSender()) {
            // objType "topic" uses the moment layouts and holders.
            100007
        } else {
            100008
        }

        "review" -> if (item.isSender()) {
            100013
        } else {
            100014
        }

        "emoji" -> if (item.isSender()) {
            100025
        } else {
            100026
        }

        "game_invite" -> {
            // 非当前应用的游戏邀请，显示默认邀请样式
            if (item.gameInvite.clientId == TapRelationInternal.clientId) {
                if (item.isSender()) {
                    100001
                } else {
                    100002
                }
            } else {
                if (item.isSender()) {
                    100029
                } else {
                    100030
                }
            }
        }

        "app" -> if (item.isSender()) {
            100005
        } else {
            100006
        }

        "image" -> if (item.isSender()) {
            100023
        } else {
            100024
        }

        "group" -> if (item.isSender()) {
            // objType "group" uses the forum layouts and holders.
            100015
        } else {
            100016
        }

        else -> if (item.isSender()) {
            100017
        } else {
            100018
        }
    }

    /**
     * 删除消息
     */
    fun removeMessage(position: Int, message: MessageItem) {
        // remove drops the first element equal to message, while notifyItemRemoved uses the given
        // position. The caller must pass that message's current adapter position, or the views and
        // data fall out of step.
        dataSet.remove(message)
        notifyItemRemoved(position)

        // 上一个元素是时间线，需要一并去掉
        val prev = position - 1
        // A timeline directly above is removed even when later messages remain below it. Example:
        // [T, m1, m2] with m1 at 1 becomes [T, m2], then T at 0 is removed, leaving [m2].
        if (prev in dataSet.indices && dataSet[prev].type == "timeline") {
            dataSet.removeAt(prev)
            notifyItemRemoved(prev)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): BaseMessageVH {

        // The layout is chosen from the same view type number as the holder below. attachToRoot is
        // false because RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(getLayoutFromViewType(type), parent, false)

        // Each branch must stay paired with the layout picked by getLayoutFromViewType for the
        // same number, since the holder is built on that inflated view.
        return when (type) {


            100000 -> MessageTimelineVH(view)




            100019 -> SenderUserVH(view)
            100020 -> ReceiverUserVH(view)


            100021 -> SenderTextVH(view)
            100022 -> ReceiverTextVH(view)


            100001 -> SenderGameInviteVH(view)
            100002 -> ReceiverGameInviteVH(view)


            100003 -> SenderTeamInviteVH(view)
            100004 -> ReceiverTeamInviteVH(view)




            100017 -> SenderSharingVH(view)
            100018 -> ReceiverSharingVH(view)


            100005 -> SenderGameDetailVH(view)
            100006 -> ReceiverGameDetailVH(view)


            100015 -> SenderForumVH(view)
            100016 -> ReceiverForumVH(view)


            100007 -> SenderMomentVH(view)
            100008 -> ReceiverMomentVH(view)


            100013 -> SenderReviewVH(view)
            100014 -> ReceiverReviewVH(view)


            100023 -> SenderImageVH(view)
            100024 -> ReceiverImageVH(view)


            100025 -> SenderEmojiVH(view)
            100026 -> ReceiverEmojiVH(view)
            100027 -> SenderDeletedVH(view)
            100028 -> ReceiverDeletedVH(view)


            100029 -> SenderDefaultInviteVH(view)
            100030 -> ReceiverDefaultInviteVH(view)


            else -> EmptyVH(view)
        }
    }

    /**
     * Both listeners are set again on every bind and capture this position's item, so a recycled
     * holder acts on the item it now shows.
     */
    override fun onBindViewHolder(holder: BaseMessageVH, position: Int) {
        val item = dataSet[position]
        holder.bindData(item, position)

        // The long click is tracked first, then the holder-reported pos is forwarded as the type
        // argument.
        holder.bindLongClickListener { pos, parent ->
            item.trackLongClick()
            onItemLongClickListener?.onItemLongClick(parent, holder, item, pos ?: position)
        }

        // Taps are routed by item.type (object topics, reviews and groups by their objType), then
        // by objType; combinations not listed do nothing.
        holder.bindMessageClickListener { pos, parent ->
            when (if (item.type == "object" && item.objType in listOf("topic", "review", "group")) item.objType else item.type) {

                "user" -> {
                    // Two clientIds are involved: sender.clientId picks the path, and the message's
                    // own clientId must equal this app's. If sender.clientId is present, a match
                    // opens by client id and otherwise shows the add-friend snackbar. If
                    // sender.clientId is null, a match opens by Tap user id (sender.id) and otherwise
                    // shows the user dialog.
                    if (item.sender.clientId != null) {
                        if (item.clientId == TapRelationInternal.clientId) {
                            TapRelational.openByClientId(item.sender.clientId)
                        } else {
                            TapRelational.showSnackbar(context = parent.context, Constants.STR_MESSAGE_ADD_FRIEND_TOAST,Snackbar.LENGTH_LONG)
                        }
                    } else {
                        if (item.clientId == TapRelationInternal.clientId) {
                            TapRelational.openByTapUserId(item.sender.id)
                        } else {
                            // 非自己打开Dialog
                            showUserDialog(item)
                        }
                    }
                }

                "emoji" -> {
                    // Follows the same rule as "user" but falls back to the emoji dialog.
                    if (item.sender.clientId != null) {
                        if (item.clientId == TapRelationInternal.clientId) {
                            TapRelational.openByClientId(item.sender.clientId)
                        } else {
                            TapRelational.showSnackbar(context = parent.context, Constants.STR_MESSAGE_ADD_FRIEND_TOAST,Snackbar.LENGTH_LONG)
                        }
                    } else {
                        if (item.clientId == TapRelationInternal.clientId) {
                            TapRelational.openByTapUserId(item.sender.id)
                        } else {
                            showEmojiDialog(item)
                        }
                    }
                }
                "object" -> {
                    when (item.objType) {
                        "game_invite" -> {
                            // Only invites with a non-empty clientId from another app get a toast
                            // here; invites from this app, or with an empty clientId, get no
                            // action in this handler.
                            if (item.gameInvite.clientId.isNotEmpty() && item.gameInvite.clientId != TapRelationInternal.clientId) {
                                val text = parent.resources.getString(R.string.join_game)
                                Toast.makeText(parent.context, text, Toast.LENGTH_SHORT).show()
                            }
                        }
                        "team_invite" -> {
                            if (item.teamInvite.clientId.isNotEmpty() && item.teamInvite.clientId != TapRelationInternal.clientId) {
                                val text = parent.resources.getString(R.string.join_team)
                                Toast.makeText(parent.context, text, Toast.LENGTH_SHORT).show()
                            }
                        }
                        "user" -> {
                            // Follows the same rule as a top-level "user" message.
                            if (item.sender.clientId != null) {
                                if (item.clientId == TapRelationInternal.clientId) {
                                    TapRelational.openByClientId(item.sender.clientId)
                                } else {
                                    TapRelational.showSnackbar(context = parent.context, Constants.STR_MESSAGE_ADD_FRIEND_TOAST,Snackbar.LENGTH_LONG)
                                }
                            } else {
                                if (item.clientId == TapRelationInternal.clientId) {
                                    TapRelational.openByTapUserId(item.sender.id)
                                } else {
                                    showUserDialog(item)
                                }
                            }
                        }
                        "app" -> {
                            // 非空且id不为0则进入游戏详情
                            if (item.app.id != 0L) {
                                // A valid app id opens the uri only when it is not blank; an empty
                                // or "0" id shows the tips snackbar instead.
                                if (!item.app.uri.isBlank()) {
                                    parent.context.openUri(item.app.uri)
                                }
                            } else {
                                TapRelational.showSnackbar(context = parent.context, Constants.STR_TOAST_MESSAGE_TIPS,Snackbar.LENGTH_LONG)
                            }
                        }
                        "image" -> {
                            ImageMessageClickLambda(item, this)(pos ?: position, parent)
                        }


                    }
                }
                "topic" -> {
                    // A topic with an id opens its pin uri when present, otherwise the moment
                    // detail uri; an empty id shows the tips snackbar.
                    if (item.moment.id.isNotEmpty()) {
                        if (item.moment.pin != null && !item.moment.pin.uri.isNullOrBlank()) {
                            parent.context.openUri(item.moment.pin.uri)
                        } else {
                            parent.context.openUri(item.getMomentDetailUri())
                        }
                    } else {
                        TapRelational.showSnackbar(context = parent.context, Constants.STR_TOAST_MESSAGE_TIPS,Snackbar.LENGTH_LONG)
                    }
                }
                "review" -> {
                    // A review with an id opens its own uri when present, otherwise the review
                    // detail uri; an empty id shows the tips snackbar.
                    if (item.review.id != 0L) {
                        if (!item.review.uri.isNullOrBlank()) {
                            parent.context.openUri(item.review.uri)
                        } else {
                            parent.context.openUri(item.getReviewDetailUri())
                        }
                    }
                    else TapRelational.showSnackbar(context = parent.context, Constants.STR_TOAST_MESSAGE_TIPS,Snackbar.LENGTH_LONG)
                }
                "group" -> {
                    // 非空且id不为0则进入圈子（论坛详情）
                    if (item.group.id != 0L) {
                        TapRelational.openForum(item.group.id)
                    } else TapRelational.showSnackbar(context = parent.context, Constants.STR_TOAST_MESSAGE_TIPS,Snackbar.LENGTH_LONG)
                }
                "deleted" -> {
                    // Deleted messages only show a short toast.
                    val text = parent.resources.getString(R.string.content_deleted)
                    Toast.makeText(parent.context, text, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Timeline separators are not messages, so only real items report exposure through trackView.
     */
    override fun trackItemExposure(position: Int, item: MessageItem) {
        if (item.type != "timeline") {
            item.trackView()
        }
    }

}
