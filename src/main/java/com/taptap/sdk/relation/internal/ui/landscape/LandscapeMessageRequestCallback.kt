/*
 * Handles the reply to a chat-message page request for the landscape messenger. On the main thread
 * it stores the reply's previous-page cursor on the fragment, stops the refresh animation, and
 * allows loading more only when that cursor is non-empty.
 */
package com.taptap.sdk.relation.internal.ui.landscape

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.ChatMessageList

internal class LandscapeMessageRequestCallback(private val fragment: LandscapeMessengerFragment) : TapTapCallback<ChatMessageList> {
    override fun onSuccess(result: ChatMessageList) {
        runOnMain {
            // A fragment without a view, detached or removed, gets no updates at all.
            if (fragment.view == null) return@runOnMain
            fragment.prevPage = result.prevPage
            fragment.binding.landscapeChatView.refreshLayout.finishRefresh()
            // Pulling down loads the older page while the server reports one.
            fragment.binding.landscapeChatView.refreshLayout.setActionEnable(
                isRefreshEnable = result.prevPage.isNotEmpty()
            )
        }
    }

    override fun onFail(exception: TapTapException) {
        runOnMain {
            if (fragment.view == null) return@runOnMain
            fragment.binding.landscapeChatView.refreshLayout.finishRefresh()
        }
    }
}
