/*
 * Unfollows a user by posting a JSON body holding the SDK user id to the friendship delete
 * endpoint, with the default parser and retry policy. The callback then receives either the
 * decoded FriendsFollowItem or a wrapped failure.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.relation.internal.extensions.toTapTapException
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import org.json.JSONObject

internal suspend fun unfollowUserRequest(sdkUserId: String, callback: TapTapCallback<FriendsFollowItem>){
    RelationApi.internal_unfollowUser(sdkUserId).onSuccess {
        callback.onSuccess(it)
    }.onFailure {
        // Every failed Result, whatever its cause, is converted with toTapTapException and the
        // same fixed message.
        callback.onFail(it.toTapTapException("取关失败"))
    }
}
private suspend fun RelationApi.internal_unfollowUser(sdkUserId: String): Result<FriendsFollowItem> {
    // The body is built as a string and then parsed back into a JSONObject for addBody.
    val postJson = JSONObject().let {
        it.put("sdk_user_id",sdkUserId)
        it.toString()
    }
    val param = netApi.postJson("friendship/v1/delete").apply {
        addBody(JSONObject(postJson))
    }
    val httpCall = TapHttpCall(
        param,
        TapHttpParser.SdkDefaultParser(decoder = FriendsFollowItemDecoder),
        TapHttpRetry.SdkDefault(param.backoffHandler)
    )
    return httpCall.enqueueResult()
}
