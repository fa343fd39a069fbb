/*
 * Handles the result of deleting one chat message. On success it removes the item from the chat
 * fragment's adapter on the main thread. When the removed item was the last row, it tells
 * MessengerDataStore the new latest summary for the current chatting friend.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.MessageItem

private class ItemDeleteCallback(
    private val position: Int,
    private val fragment: PortraitChatFragment, private val message: MessageItem
) :
    TapTapCallback<Unit> {
    override fun onSuccess(result: Unit) {
        runOnMain {
            // This check must run before the removal, because removal shrinks itemCount; for
            // example, with 5 items, position 4 is the last.
            val isLast = (position == fragment.messageAdapter.itemCount - 1)
            fragment.messageAdapter.removeMessage(position, message)
            if (isLast) {
                // This is the summary of the row that is now last, or an empty string if no rows
                // remain.
                val summary: String =
                    if (fragment.messageAdapter.messageList.isNotEmpty()) fragment.messageAdapter.messageList[fragment.messageAdapter.itemCount - 1].summary else ""
                MessengerDataStore.notifyLatestMessageDeleted(
                    summary,
                    TapRelationInternal.currentChattingFriend.user.sdkUserId
                )
            }
        }
        showToast("删除成功")
    }

    override fun onFail(exception: TapTapException) {
        showToast("删除失败")
    }
}

internal fun handlerItemLongClickCallback(
    position: Int,
    fragment: PortraitChatFragment,
    message: MessageItem,
): TapTapCallback<Unit> = ItemDeleteCallback(position, fragment, message)
