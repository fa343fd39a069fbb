/*
 * Fetches friend records for several SDK user IDs in one GET request to /friend/v1/multi-get and
 * reports the outcome through a callback. The IDs travel as a single comma-separated query value.
 * FriendsListDecoder decodes the response under the default retry policy, and the suspended result
 * goes to either onSuccess or onFail.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.model.FriendsList

internal suspend fun multiGetFriends(
    sdkUserIds: List<String>,
    callback: TapTapCallback<FriendsList>
) {
    // IDs ["a","b"] become sdk_user_ids=a,b, and an empty list sends an empty value.
    val query = mutableMapOf("sdk_user_ids" to sdkUserIds.joinToString(","))
    val headers = LinkedHashMap<String, String>()
    val param = netApi.get("/friend/v1/multi-get")
    for ((key, value) in query) {
        param.addQuery(key, value)
    }
    for ((key, value) in headers) {
        param.addHeader(key, value)
    }
    val call = TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser(decoder = FriendsListDecoder),
        TapHttpRetry.SdkDefault(param.backoffHandler)
    )
    val result = call.enqueueResult()
    result.onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        // A failure whose throwable has no message still reaches onFail, with a fixed text in its
        // place.
        callback.onFail(TapTapException(it.message ?: "multi get friends failed"))
    }
}
