/*
 * Lazily creates the shared resources used by relation requests: a coroutine scope and two HTTP
 * clients with different timeouts.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.SdkDefaultParser2
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.extensions.runAsync
import com.taptap.sdk.relation.internal.logger.logInfo
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.EmojiGroup
import com.taptap.sdk.relation.internal.model.FriendsApplyList
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.internal.model.FriendsList
import com.taptap.sdk.relation.internal.model.LoopFriendsActivityStatusList
import com.taptap.sdk.relation.internal.model.MessengerToken
import com.taptap.sdk.relation.internal.model.QuickMessageList
import com.taptap.sdk.relation.internal.model.SendMessageResult
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.model.UnreadTotalResponse
import com.taptap.sdk.relation.internal.model.UserProfile
import com.taptap.sdk.relation.internal.model.UserSettingResponse
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Coroutines in this scope run one at a time on a single thread named tap_relation.
 */
val relationApiScope by lazy {
    val coroutineExecutor = Executors.newSingleThreadExecutor {
        Thread(it, "tap_relation")
    }
    CoroutineScope(SupervisorJob() + coroutineExecutor.asCoroutineDispatcher())
}

val netApi by lazy {
    TapHttp.newBuilder("TapRelation", "4.9.1")
        .enableAuthorization()
        .connectTimeout(10 * 1000L)
        .writeTimeout(5 * 1000L)
        .readTimeout(5 * 1000L)
        .build()
}

/**
 * Unlike netApi, this client does not enable authorization.
 */
val putFileApi by lazy {
    TapHttp.newBuilder("TapRelation", "4.9.1").readTimeout(60 * 1000L).writeTimeout(60 * 1000L).connectTimeout(60 * 1000L).build()
}

/*
 * Wraps the relation service's chat, friend, user-setting and file-upload endpoints as calls that
 * return a Job and report results through a TapTapCallback. Each public method builds a query map
 * or JSON body, awaits the private get, post or putFile helper, and forwards the Result. A failure
 * that is not a TapTapException is wrapped in a new TapTapException carrying its message. get and
 * post share one decoding path: the response's JsonObject is decoded with TapJson into the reified
 * type, and a missing object or a decoding error becomes null. uploadFile is the one two-step
 * flow: post asks for an upload address, then putFile sends the local file there, and the second
 * step never runs if the first fails.
 */
/**
 * Holds no state of its own; every method hands back the Job from runAsync, so a caller can cancel
 * or join it, while data arrives only through callbacks.
 */
internal object RelationApi {

  /**
   * 标记全部已读
   */
  fun markAsRead(): Job = runAsync {
    // Takes no callback, so the Result is dropped and the caller sees only the Job; post still
    // sends an empty JSON object as the body.
    post<Unit>("/chat/v1/mark-all-read")
  }

  /**
   * 清除未读
   *
   * @param receiverUserId 用户ID
   */
  fun clearUnread(receiverUserId: String): Job = runAsync {
    // Like markAsRead, the outcome is not reported; the body carries only receiver_user_id.
    post<Unit>(
      "/chat/v1/clear-unread",
      jsonBody = JSONObject().put("receiver_user_id", receiverUserId).toString()
    )
  }

  /**
   * 删除消息
   *
   * @param receiverUserId 会话ID
   * @param ids 消息ID列表
   * @param callback 回调
   */
  fun deleteMessage(receiverUserId: String, ids: List<String>, callback: TapTapCallback<Unit>): Job = runAsync {
    // ids becomes a JSONArray in list order, so an empty list sends "ids": [] rather than omitting
    // the key.
    post<Unit>(
      "/chat/v1/delete",
      jsonBody = JSONObject().put("receiver_user_id", receiverUserId).put("ids", JSONArray(ids)).toString()
    ).onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 请求好友列表
   *
   * @param callback 回调好友详细信息
   * @param nextPage 下一页，默认：首页
   */
  fun fetchFriendsList(callback: TapTapCallback<FriendsList>, nextPage: String = ""): Job = runAsync {
    // next_page is always added to the query; on the first call the default sends it with an empty
    // value.
    get<FriendsList>("/friend/v1/list", mutableMapOf("next_page" to nextPage))
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   *
   * 拉取申请好友列表
   *
   * @param nextPage 翻页游标
   * @param callback 回调
   */
  fun fetchApplyList(nextPage: String = "", callback: TapTapCallback<FriendsApplyList>): Job = runAsync {
    // nextPage comes before callback here, unlike fetchFriendsList, so a caller relying on the
    // default must pass callback by name.
    get<FriendsApplyList>("/friend/v1/apply-list", mutableMapOf("next_page" to nextPage))
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   *
   * 获取消息列表
   *
   * @param receiverUserId 会话ID
   * @param prevPage 翻页游标，默认：首页
   * @param callback 回调
   */
  fun fetchMessageList(receiverUserId: String, callback: TapTapCallback<ChatMessageList>, prevPage: String = ""): Job =
    runAsync {
      // Pages backwards through prev_page; both query entries are always sent, prev_page empty on
      // the first request.
      get<ChatMessageList>(
        "/chat/v1/list",
        mutableMapOf("prev_page" to prevPage, "receiver_user_id" to receiverUserId)
      ).onSuccess { callback.onSuccess(it) }
        .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
    }

  /**
   * 获取快捷消息列表
   * @param callback 回调
   */
  fun fetchQuickMessageList(callback: TapTapCallback<QuickMessageList>): Job = runAsync {
    get<QuickMessageList>("/chat/v1/quick-message-list")
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 获取未读消息
   * @param callback 回调
   */
  fun fetchUnreadCount(callback: TapTapCallback<UnreadTotalResponse>): Job = runAsync {
    get<UnreadTotalResponse>("/chat/v1/unread-total")
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   *
   * 拉取用户资料
   * @param openId
   * @param unionId
   * @param callback 回调
   */
  fun fetchUserProfile(
    openId: String = "",
    unionId: String = "",
    callback: TapTapCallback<UserProfile>
  ): Job = runAsync {
    // Both identifiers are always added to the query; one left at its default goes out as an empty
    // string.
    get<UserProfile>("/user/v1/profile", mutableMapOf("open_id" to openId, "union_id" to unionId))
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 批量获取好友信息
   * @param callback
   */
  fun multiGetFriends(sdkUserIds: List<String>, callback: TapTapCallback<FriendsList>): Job = runAsync {
    // The id list travels in the JSON body under sdk_user_ids rather than in the query, and the
    // reply decodes to the same FriendsList type as the paged list.
    post<FriendsList>(
      "/friend/v1/multi-get",
      jsonBody = JSONObject().put("sdk_user_ids", JSONArray(sdkUserIds)).toString()
    ).onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 定向拉取消息记录
   *
   * @param receiverUserId 会话ID
   * @param messageIds 消息ID列表
   * @param callback 定向拉取消息记录
   */
  fun multiGetMessage(receiverUserId: String, messageIds: List<String>, callback: TapTapCallback<ChatMessageList>): Job =
    runAsync {
      post<ChatMessageList>(
        "/chat/v1/multi-get",
        jsonBody = JSONObject().put("receiver_user_id", receiverUserId).put("message_ids", JSONArray(messageIds)).toString()
      ).onSuccess { callback.onSuccess(it) }
        .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
    }

  /**
   * 获取 SDK 用户信息
   */
  fun getSdkUser(): Job = runAsync {
    // The reply is decoded as a raw JsonObject but then dropped; nothing reaches the caller
    // besides the Job.
    get<JsonObject>("/user/v1/sdk-user")
  }

  /**
   * 查询通知设置
   * @param callback 回调
   */
  fun getNotificationSetting(callback: TapTapCallback<UserSettingResponse>): Job = runAsync {
    get<UserSettingResponse>("/user/v1/setting")
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 设置通知开关
   * @param enabled 是否开启
   * @param callback 回调
   */
  fun setNotificationSetting(enabled: Boolean, callback: TapTapCallback<Unit>): Job = runAsync {
    // Same path as getNotificationSetting but as a POST; the Boolean is written as JSON true or
    // false under "enabled".
    post<Unit>("/user/v1/setting", jsonBody = JSONObject().put("enabled", enabled).toString())
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 获取表情面板
   * @param callback 回调
   */
  fun fetchEmojiList(callback: TapTapCallback<EmojiGroup>): Job = runAsync {
    get<EmojiGroup>("/chat/v1/emoji-list")
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 关注用户
   * @param sdkUserId
   * @param callback 回调
   */
  fun followUser(sdkUserId: String, callback: TapTapCallback<FriendsFollowItem>): Job = runAsync {
    // Body holds only sdk_user_id; the reply decodes to FriendsFollowItem, as for unfollowUser.
    post<FriendsFollowItem>("/friend/v1/follow", jsonBody = JSONObject().put("sdk_user_id", sdkUserId).toString())
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 取消关注用户
   * @param sdkUserId
   * @param callback 回调
   */
  fun unfollowUser(sdkUserId: String, callback: TapTapCallback<FriendsFollowItem>): Job = runAsync {
    post<FriendsFollowItem>("/friend/v1/unfollow", jsonBody = JSONObject().put("sdk_user_id", sdkUserId).toString())
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 发送消息
   * @param receiverUserId 接收方id
   * @param sendId 客户端消息id（唯一）
   * @param messageContent 消息内容
   * @param callback 回调
   */
  fun sendMessage(receiverUserId: String, sendId: String, messageContent: String, callback: TapTapCallback<SendMessageResult>): Job =
    runAsync {
      post<SendMessageResult>(
        "/chat/v1/send",
        jsonBody = JSONObject()
          .put("receiver_user_id", receiverUserId)
          .put("content", messageContent)
          .put("send_id", sendId)
          .toString()
      ).onSuccess { callback.onSuccess(it) }
        .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
    }

  /**
   * 发送分享消息
   * @param receiverUserId 接收方id
   * @param sendId 客户端消息id（唯一）
   * @param messageContent 消息内容
   * @param sharingReq 分享内容
   * @param callback 回调
   */
  fun sendSharingMessage(receiverUserId: String, sendId: String, messageContent: String, sharingReq: String, callback: TapTapCallback<SendSharingMessageResult>): Job =
    runAsync {
      // sharingReq is parsed into a nested JSONObject so it is sent as an object, not a quoted
      // string; text that is not a JSON object is reported through callback.onFail before post.
      val sharingJson = runCatching { JSONObject(sharingReq) }.getOrElse {
        callback.onFail(it as? TapTapException ?: TapTapException(it.message))
        return@runAsync
      }
      post<SendSharingMessageResult>(
        "/chat/v1/send-sharing",
        jsonBody = JSONObject()
          .put("receiver_user_id", receiverUserId)
          .put("content", messageContent)
          .put("sharing_req", sharingJson)
          .put("send_id", sendId)
          .toString()
      ).onSuccess { callback.onSuccess(it) }
        .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
    }

  /**
   * 获取 Messenger Token
   * @param callback 回调
   */
  fun fetchMessengerToken(callback: TapTapCallback<MessengerToken>): Job = runAsync {
    get<MessengerToken>("/chat/v1/token")
      .onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 设置好友别名
   * @param sdkUserId
   * @param alias
   * @param callback 回调
   */
  fun setAlias(sdkUserId: String, alias: String, callback: TapTapCallback<Unit>): Job = runAsync {
    post<Unit>(
      "/friend/v1/alias",
      jsonBody = JSONObject().put("sdk_user_id", sdkUserId).put("alias", alias).toString()
    ).onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 设置好友免打扰
   * @param sdkUserId
   * @param mute
   * @param callback 回调
   */
  fun setMute(sdkUserId: String, mute: Boolean, callback: TapTapCallback<Unit>): Job = runAsync {
    // mute is written as a JSON Boolean next to sdk_user_id.
    post<Unit>(
      "/friend/v1/mute",
      jsonBody = JSONObject().put("sdk_user_id", sdkUserId).put("mute", mute).toString()
    ).onSuccess { callback.onSuccess(it) }
      .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
  }

  /**
   * 拉取好友活动状态
   * @param nextPage 分页
   * @param callback 回调
   */
  fun multiGetActivityStatus(nextPage: String = "", callback: TapTapCallback<LoopFriendsActivityStatusList>): Job =
    runAsync {
      // Same cursor rule as the other paged calls: next_page is always present, empty for the
      // first page.
      get<LoopFriendsActivityStatusList>("/friend/v1/activity-status", mutableMapOf("next_page" to nextPage))
        .onSuccess { callback.onSuccess(it) }
        .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
    }

  /**
   * 上传资源文件
   * @param localPath 文件路径
   * @param ext 后缀
   * @param fileMd5 文件md5
   * @param callback 回调
   * @param mineType 文件mime-type
   */
  fun uploadFile(localPath: String, ext: String, fileMd5: String, callback: TapTapCallback<String>, mineType: String): Job =
    runAsync {
      // Request an upload address first, then put the local file there
      val uploadInfo = post<JsonObject>(
        "/file/v1/upload-url",
        jsonBody = JSONObject().put("ext", ext).put("md5", fileMd5).toString()
      ).getOrElse {
        // A failed address request is reported through the callback with the usual exception
        // mapping.
        callback.onFail(it as? TapTapException ?: TapTapException(it.message))
        // Leaves the runAsync lambda so the file upload is never attempted.
        return@runAsync
      }
      // Reads the "url" field as text; if the field is absent, orEmpty yields an empty string,
      // which is still passed on to putFile.
      val uploadUrl = uploadInfo["url"]?.jsonPrimitive?.content.orEmpty()
      // mineType becomes the Content-Type header; whatever String SdkDefaultParser2 produces is
      // handed straight to the callback.
      putFile<String>(uploadUrl, mapOf("Content-Type" to mineType), localPath)
        .onSuccess { callback.onSuccess(it) }
        .onFailure { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) }
    }

  /**
   * Inline with a reified T so serializer<T?>() can find the serializer of the concrete type at
   * each call site; every caller gets its own copy of this body.
   */
  private suspend inline fun <reified T> get(
    url: String,
    querys: Map<String, String> = mutableMapOf(),
    headers: Map<String, String> = mutableMapOf()
  ): Result<T> {
    // Queries and headers are added in map iteration order, which for the mutableMapOf maps used
    // here is insertion order.
    val request = netApi.get(url).apply {
      for ((key, value) in querys) {
        this.addQuery(key, value)
      }
      for ((key, value) in headers) {
        this.addHeader(key, value)
      }
    }
    // The request, its parser and a retry policy built from the request's backoffHandler are
    // combined, and enqueueResult suspends until it yields a Result<T>.
    return TapHttpCall(
      request,
      TapHttpParser.SdkDefaultParser<T> { jsonObject: JsonObject? ->
        var result: T? = null
        if (jsonObject != null) {
          try {
            val json = TapJson.json
            // The serializer is asked for T?, so a null result type-checks; any decoding exception
            // is caught, logged under the tag "TapJson", and leaves result null instead of failing
            // the coroutine.
            result = json.decodeFromJsonElement(json.serializersModule.serializer<T?>(), jsonObject)
          } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
          }
        }
        // Null when the response carried no JSON object or it did not decode into T.
        result
      },
      TapHttpRetry.SdkDefault(request.backoffHandler)
    ).enqueueResult()
  }

  /**
   * Mirrors get, but takes a JSON body instead of headers.
   */
  private suspend inline fun <reified T> post(
    url: String,
    querys: Map<String, String> = mutableMapOf(),
    jsonBody: String? = null
  ): Result<T> {
    val request = netApi.postJson(url).apply {
      for ((key, value) in querys) {
        this.addQuery(key, value)
      }
      // A body is always set, an empty object when jsonBody is null; the string is parsed back
      // into a JSONObject, so invalid JSON throws here, outside the returned Result.
      this.addBody(jsonBody?.let { JSONObject(it) } ?: JSONObject())
    }
    // Same decoding lambda as in get, repeated because each inline reified function needs its own
    // serializer lookup.
    return TapHttpCall(
      request,
      TapHttpParser.SdkDefaultParser<T> { jsonObject: JsonObject? ->
        var result: T? = null
        if (jsonObject != null) {
          try {
            val json = TapJson.json
            result = json.decodeFromJsonElement(json.serializersModule.serializer<T?>(), jsonObject)
          } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
          }
        }
        result
      },
      TapHttpRetry.SdkDefault(request.backoffHandler)
    ).enqueueResult()
  }

  /**
   * Not inline: SdkDefaultParser2 does the parsing instead of a serializer lookup, so T needs no
   * reification.
   */
  private suspend fun <T> putFile(url: String, headerMap: Map<String, String>, filePath: String): Result<T> {
    val request = putFileApi.put(url, filePath).apply {
      headerMap.forEach { (key, value) ->
        addHeader(key, value)
        // Each header name and value is logged as it is added, Content-Type included.
        logInfo("putFile: key=$key, value=$value")
      }
    }
    // Logs the request through its string form before it is sent.
    logInfo("putFile: request=$request")
    return TapHttpCall(
      request,
      SdkDefaultParser2<T>(),
      TapHttpRetry.SdkDefault(request.backoffHandler)
    ).enqueueResult()
  }
}
