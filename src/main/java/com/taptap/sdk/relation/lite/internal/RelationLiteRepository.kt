/*
 * Runs each relation-lite network call as a background job, retries the request, and reports the
 * outcome to a TapTapCallback. Every method follows the same path: runAsync starts the work, and
 * RetryUtils.retry with a fixed strategy wraps one call on the shared lazily created Retrofit
 * service. A result goes to onSuccess. Any throwable that escapes the retry becomes a
 * TapTapException whose message comes from getErrorMessage with a per-call default. Follow and
 * unfollow results are also emitted to RelationLiteDataStore before the callback runs. Paged lists
 * take a continuation token, and an empty token means the first page.
 */
package com.taptap.sdk.relation.lite.internal

import android.net.Uri
import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.common.network.retry.RetryStrategy
import com.taptap.sdk.common.network.retry.RetryUtils
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.getBaseUrl
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.relation.lite.internal.datastore.RelationLiteDataStore
import com.taptap.sdk.relation.lite.internal.extensions.getErrorMessage
import com.taptap.sdk.relation.lite.internal.extensions.runAsync
import com.taptap.sdk.relation.lite.internal.logger.logError
import com.taptap.sdk.relation.lite.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.lite.internal.model.FriendsList
import com.taptap.sdk.relation.lite.internal.model.MessageSendRequest
import com.taptap.sdk.relation.lite.internal.model.MessageShareRequest
import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserList
import com.taptap.sdk.relation.lite.internal.model.SendMessageResult
import com.taptap.sdk.relation.lite.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.lite.internal.model.SyncRelationshipRequest
import com.taptap.sdk.relation.lite.internal.model.UserFollowRequest
import com.taptap.sdk.relation.lite.internal.model.UserProfile
import kotlinx.coroutines.Job

internal object RelationLiteRepository {

    /**
     * The service is created on first use with the base URL returned at that moment. Later calls
     * reuse that instance. The list methods still build their full URLs from getBaseUrl() on every
     * call.
     */
    private val apiService: RelationLiteApiService by lazy {
        provideRetrofit(getBaseUrl()).create(RelationLiteApiService::class.java)
    }

    /**
     * The callback is optional here, unlike in the other methods. When it is null, both the result
     * and the error are dropped, and only the returned Job shows the work.
     */
    fun sendMessage(
        request: MessageSendRequest,
        callback: TapTapCallback<SendMessageResult>? = null
    ): Job {
        return runAsync {
            try {
                // The retry lambda holds only the network request. However many attempts it takes,
                // the callback below is reached at most once per outcome.
                val result = RetryUtils.retry(RetryStrategy.Fixed()) {
                    apiService.sendMessage(request)
                }
                callback?.onSuccess(result)
            } catch (throwable: Throwable) {
                val errorMessage = throwable.getErrorMessage("发送失败")
                callback?.onFail(TapTapException(errorMessage))
            }
        }
    }

    fun followUser(
        request: UserFollowRequest,
        callback: TapTapCallback<FriendsFollowItem>
    ): Job {
        return runAsync {
            try {
                val result = RetryUtils.retry(RetryStrategy.Fixed()) {
                    apiService.followUser(request)
                }
                // Because emit runs before onSuccess, data store collectors receive the follow
                // result no later than the caller's callback.
                RelationLiteDataStore.followResult.emit(result)
                callback.onSuccess(result)
            } catch (throwable: Throwable) {
                // This catch also covers a failure from the emit above. The callback can therefore
                // see onFail even after the server accepted the follow.
                callback.onFail(TapTapException(throwable.getErrorMessage("关注失败")))
            }
        }
    }

    fun getFansList(nextPage: String, callback: TapTapCallback<RelationLiteUserList>): Job {
        return runAsync {
            try {
                val result = RetryUtils.retry(RetryStrategy.Fixed()) {
                    // The token decides the request shape. An empty token fetches the first page
                    // with no query map. A token such as "abc" is sent as continuation_token=abc
                    // on the same fans-by-me URL.
                    if (nextPage.isNotEmpty()) {
                        apiService.getRelationLiteUserList(
                            "${getBaseUrl()}/friend-lite/v1/fans-by-me",
                            mapOf(Pair("continuation_token", nextPage))
                        )
                    } else {
                        apiService.getRelationLiteUserList("${getBaseUrl()}/friend-lite/v1/fans-by-me")
                    }
                }
                callback.onSuccess(result)
            } catch (throwable: Throwable) {
                callback.onFail(TapTapException(throwable.getErrorMessage("获取粉丝列表失败")))
            }
        }
    }

    /**
     * Same paging rule as getFansList, but against the following-by-me endpoint.
     */
    fun getFollowingList(nextPage: String, callback: TapTapCallback<RelationLiteUserList>): Job {
        return runAsync {
            try {
                val result = RetryUtils.retry(RetryStrategy.Fixed()) {
                    if (nextPage.isNotEmpty()) {
                        apiService.getRelationLiteUserList(
                            "${getBaseUrl()}/friend-lite/v1/following-by-me",
                            mapOf(Pair("continuation_token", nextPage))
                        )
                    } else {
                        apiService.getRelationLiteUserList("${getBaseUrl()}/friend-lite/v1/following-by-me")
                    }
                }
                callback.onSuccess(result)
            } catch (throwable: Throwable) {
                callback.onFail(TapTapException(throwable.getErrorMessage("获取关注列表失败")))
            }
        }
    }

    /**
     * Same paging rule again, against list-by-me, returning the lite user list model.
     */
    fun getFriendsList(nextPage: String, callback: TapTapCallback<RelationLiteUserList>): Job {
        return runAsync {
            try {
                val response = RetryUtils.retry(RetryStrategy.Fixed()) {
                    if (nextPage.isNotEmpty()) {
                        apiService.getRelationLiteUserList(
                            "${getBaseUrl()}/friend-lite/v1/list-by-me",
                            mapOf(Pair("continuation_token", nextPage))
                        )
                    } else {
                        apiService.getRelationLiteUserList("${getBaseUrl()}/friend-lite/v1/list-by-me")
                    }
                }
                callback.onSuccess(response)
            } catch (throwable: Throwable) {
                callback.onFail(TapTapException(throwable.getErrorMessage("获取好友列表失败")))
            }
        }
    }

    /**
     * Unlike the lite lists, this reads the friend/v1 endpoint, returns a FriendsList, and treats
     * the token as a URL rather than a query value.
     */
    fun getFriendsListInternal(nextPage: String, callback: TapTapCallback<FriendsList>): Job {
        return runAsync {
            try {
                val response = RetryUtils.retry(
                    RetryStrategy.Fixed()
                ) {
                    // A non-empty page token is the full URL of the next page
                    if (nextPage.isNotEmpty()) {
                        // The token is passed through Uri.parse and back to a string before it is
                        // used as the request URL.
                        apiService.getFriendsList(Uri.parse(nextPage).toString())
                    } else {
                        apiService.getFriendsList("${getBaseUrl()}/friend/v1/list-by-me")
                    }
                }

                callback.onSuccess(response)
            } catch (throwable: Throwable) {
                callback.onFail(TapTapException(throwable.getErrorMessage("获取好友列表失败")))
            }
        }
    }

    fun getUserProfile(
        openId: String,
        unionId: String,
        callback: TapTapCallback<UserProfile>
    ): Job {
        return runAsync {
            try {
                val result = RetryUtils.retry(RetryStrategy.Fixed()) {
                    // Both identifiers are always sent as query values, even when one of them is
                    // an empty string.
                    apiService.fetchUserProfile(
                        mapOf(
                            Pair("open_id", openId),
                            Pair("union_id", unionId)
                        )
                    )
                }
                callback.onSuccess(result)
            } catch (throwable: Throwable) {
                callback.onFail(TapTapException(throwable.getErrorMessage("获取用户信息失败")))
            }
        }
    }

    fun sendSharingMessage(
        request: MessageShareRequest,
        callback: TapTapCallback<SendSharingMessageResult>
    ): Job {
        return runAsync {
            try {
                val result = RetryUtils.retry(RetryStrategy.Fixed()) {
                    apiService.sendSharingMessage(request)
                }
                callback.onSuccess(result)
            } catch (throwable: Throwable) {
                callback.onFail(TapTapException(throwable.getErrorMessage("发送失败")))
            }
        }
    }

    /**
     * The optional friend identifiers come before the callback. Callers that rely on their empty
     * defaults must pass callback by name.
     */
    fun syncRelationship(
        action: Int,
        nickname: String,
        friendNickname: String,
        friendOpenId: String = "",
        friendUnionId: String = "",
        callback: TapTapCallback<Boolean>
    ): Job {
        return runAsync {
            try {
                // The request is built inside the retry lambda, so every attempt reads
                // TapTime.currentTimeInMillis again and carries a fresh timestamp. The response
                // body is discarded.
                RetryUtils.retry(RetryStrategy.Fixed()) {
                    apiService.syncRelation(
                        SyncRelationshipRequest(
                            action,
                            TapTime.currentTimeInMillis,
                            nickname,
                            friendNickname,
                            friendOpenId,
                            friendUnionId,
                        )
                    )
                }
                // Success is reported as the constant true. Failure never reaches onSuccess with
                // false; it always goes through onFail.
                callback.onSuccess(true)
            } catch (throwable: Throwable) {
                callback.onFail(TapTapException(throwable.getErrorMessage("同步好友关系失败")))
                // Logging happens after the callback. It records every argument together with the
                // throwable, which helps trace a failure that the caller only sees as a message.
                logError(
                    "syncRelationship failed: " +
                            "action=$action, " +
                            "nickname=$nickname, " +
                            "friendNickname=$friendNickname, " +
                            "friendOpenId=$friendOpenId, " +
                            "friendUnionId=$friendUnionId",
                    throwable
                )
            }
        }
    }

    fun unfollowUser(userId: String, callback: TapTapCallback<FriendsFollowItem>): Job {
        return runAsync {
            try {
                val result = RetryUtils.retry(RetryStrategy.Fixed()) {
                    // The userId argument is sent as the sdk_user_id query value.
                    apiService.unfollowUser(mapOf(Pair("sdk_user_id", userId)))
                }
                // As in followUser, the unfollow result is emitted to the data store before the
                // callback. A failure during emit is reported through onFail.
                RelationLiteDataStore.unfollowResult.emit(result)
                callback.onSuccess(result)
            } catch (throwable: Throwable) {
                callback.onFail(TapTapException(throwable.getErrorMessage("取关失败")))
            }
        }
    }
}
