/*
 * Fetches one page of the friends list and hands it to the callback. An empty nextPage requests
 * the first page at a fixed path. Otherwise the link returned with an earlier page supplies the
 * path and query. Both branches build a GET, parse it with a FriendsList decoder and retry with
 * the request's backoff handler. A shared tail then reports success or failure.
 */
package com.taptap.sdk.relation.internal

import android.net.Uri
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.extensions.getQueryMap
import com.taptap.sdk.relation.internal.model.FriendsList

internal suspend fun fetchFriendsPage(
    nextPage: String,
    callback: TapTapCallback<FriendsList>,
) {
    val result = if (nextPage.isEmpty()) {
        val query = mutableMapOf<String, String>()
        val headers = mutableMapOf<String, String>()
        val param = netApi.get("friend/v1/list-by-me")
        for ((key, value) in query) {
            param.addQuery(key, value)
        }
        for ((key, value) in headers) {
            param.addHeader(key, value)
        }
        TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser { FriendsListDecoder(it) },
            TapHttpRetry.SdkDefault(param.backoffHandler),
        ).enqueueResult()
    } else {
        // The next page link carries its own path and query parameters
        val uri = Uri.parse(nextPage)
        // For example, "/friend/v1/list-by-me?cursor=abc" gives the path /friend/v1/list-by-me. A
        // link whose path is null falls back to the first-page path.
        val path = uri.path ?: "friend/v1/list-by-me"
        val query = uri.getQueryMap()
        val headers = mutableMapOf<String, String>()
        val param = netApi.get(path)
        for ((key, value) in query) {
            param.addQuery(key, value)
        }
        for ((key, value) in headers) {
            param.addHeader(key, value)
        }
        TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser { FriendsListJsonDecoder(it) },
            TapHttpRetry.SdkDefault(param.backoffHandler),
        ).enqueueResult()
    }
    // A successful result passes the decoded page to onSuccess. A failure passes its exception to
    // onFail, with a fixed message when the exception has none.
    if (result.isSuccess) {
        callback.onSuccess(result.getOrThrow() as FriendsList)
    }
    result.exceptionOrNull()?.let {
        callback.onFail(TapTapException(it.message ?: "fetch friends list failed"))
    }
}
