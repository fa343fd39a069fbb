/*
 * Loads one page of chat messages with a user and reports it through a callback. An empty prevPage
 * starts at the first page, queried by thread id and thread type. A non-empty prevPage is read as
 * a link, and its path and query are sent unchanged. Both branches await the same retried call and
 * differ only in decoder. On success each message is flagged by sender before onSuccess runs;
 * otherwise onFail gets the error.
 */
package com.taptap.sdk.relation.internal

import android.net.Uri
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.extensions.getQueryMap
import com.taptap.sdk.relation.internal.model.ChatMessageList

internal suspend fun fetchMessageList(
    prevPage: String,
    receiverUserId: String,
    callback: TapTapCallback<ChatMessageList>
) {
    val response = if (prevPage.isNotEmpty()) {
        // Follow the link of the previous page: reuse its path and query
        val uriStr = Uri.parse(prevPage)
        val header = mutableMapOf<String, String>()
        // When the parsed link has no path, the first-page endpoint is used instead.
        val param = netApi.get(uriStr.path ?: "message/v1/list")
        for ((key, value) in uriStr.getQueryMap()) {
            param.addQuery(key, value)
        }
        for ((key, value) in header) {
            param.addHeader(key, value)
        }
        TapHttpCall<ChatMessageList>(
            param,
            TapHttpParser.SdkDefaultParser { ChatMessageListUriDecoder(it) },
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueueResult()
    } else {
        // The first page is keyed by the receiver's user id, as a thread of type user.
        val query = mutableMapOf("thread_id" to receiverUserId, "thread_type" to "user")
        val header = mutableMapOf<String, String>()
        val param = netApi.get("message/v1/list")
        for ((key, value) in query) {
            param.addQuery(key, value)
        }
        for ((key, value) in header) {
            param.addHeader(key, value)
        }
        TapHttpCall<ChatMessageList>(
            param,
            TapHttpParser.SdkDefaultParser { ChatMessageListDecoder(it) },
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueueResult()
    }
    if (response.isSuccess) {
        val list = response.getOrThrow()
        // A message is marked as sent by the caller when its sender differs from the thread id.
        // With thread id "A", a message from "A" gets false and one from "B" gets true.
        list.list.forEach {
            it.isSender = (list.thread.threadId != it.sender.id)
        }
        callback.onSuccess(list)
    }
    // If the failure has no message, a fixed text is used so onFail always gets one.
    response.exceptionOrNull()?.let {
        callback.onFail(TapTapException(it.message ?: "fetch chat message list failed"))
    }
}
