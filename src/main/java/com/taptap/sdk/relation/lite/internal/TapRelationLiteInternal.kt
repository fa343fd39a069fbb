/*
 * Routes the lite relation features through one singleton that checks the current TapTap account
 * before acting: invite screens, the profile page, friend/fan/following lists and relationship
 * sync. Each request method makes a session id and reports a start event, then exactly one fail or
 * success event, to RelationLiteTracker. List and sync calls report that outcome later, from the
 * repository callback. The link fields are filled from InitializerService by doOnLoggedIn and
 * again at the start of each invite. onInit must run first so that login status changes reach
 * loginCallback. Two listener lists fan out relation result codes and keyboard events to
 * registered callbacks.
 */
package com.taptap.sdk.relation.lite.internal

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.login.PrivateTapSdkAccount
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.profile.support.TapTapProfile
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.extensions.appendSessionPlaceholder
import com.taptap.sdk.relation.lite.internal.extensions.getErrorMessage
import com.taptap.sdk.relation.lite.internal.logger.logInfo
import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserList
import com.taptap.sdk.relation.lite.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.sdk.servicemanager.ServiceManager

/**
 * TapTapRelationLite 内部实现类
 * 
 * 统一管理内部调用逻辑，包括登录检查、事件追踪等。
 */
internal object TapRelationLiteInternal {
    
    /** 邀请好友页面常量 */
    const val PAGE_INVITE_LIST = 1
    
    /** 用户信息页面常量 */
    const val PAGE_USER_PROFILE = 2
    
    // ========== 核心服务依赖 ==========
    
    private val initializerService by lazy {
        // Looked up on first access, not when the object loads. The cast throws on that first
        // access if ServiceManager returns null or another type.
        ServiceManager.getService(InitializerService::class.java) as InitializerService
    }
    
    /**
     * First touched by onInit, or by any login check, whichever comes first.
     */
    private val loginService by lazy {
        ServiceManager.getService(LoginService::class.java) as LoginService
    }
    
    // ========== 配置属性 ==========
    
    /** TapTap App ID */
    var tapAppId: String = ""
    
    /** TapTap 跳转 URL */
    var goTapUrl: String = ""
    
    /** TapTap 跳转 URI */
    var goTapUri: String = ""
    
    /** TapTap 加好友跳转 URI */
    var goTapAddFriendUri: String = ""
    
    /** 地区类型 */
    var region: RegionType = RegionType.CN
    
    // ========== 回调列表 ==========
    
    /** 键盘变化回调列表 */
    private val keyboardChangeCallbacks = mutableListOf<KeyboardChangeCallback>()
    
    /** 关系数据回调列表 */
    private val relationLiteCallbacks = mutableListOf<TapTapRelationLiteCallback>()
    
    // ========== 登录回调 ==========

    /**
     * 检查当前登录用户是否已获取 user_friends 权限
     *
     * @return true 表示已获取权限，false 表示未获取
     */
    private fun checkFriendsScope(): Boolean {
        // Only a PrivateTapSdkAccount carries sdkToken. Any other account type, or none, counts as
        // lacking the scope.
        val currentAccount = loginService.currentTapAccount
        return if (currentAccount is PrivateTapSdkAccount) {
            // The safe-call chain yields null when the token or its scopes are absent, and `==
            // true` turns that null into false.
            currentAccount.sdkToken?.scopes?.contains("user_friends") == true
        } else {
            false
        }
    }

    /** 登录状态变化回调 */
    private val loginCallback = object : TapTapLoginCallback {
        override fun onLoginStatusChange(status: Int) {
            logInfo("loginCallback: status=$status")
            // Only status 200001 rebuilds the link fields. Every other status is only logged.
            if (status == 200001) {
                // 重新初始化跳转相关参数
                doOnLoggedIn()
            }
        }
    }
    
    // ========== 初始化方法 ==========
    
    /**
     * 初始化方法
     * 注册登录回调监听器
     */
    fun onInit() {
        // Passes the single loginCallback instance. Until this runs, link fields change only
        // through doOnLoggedIn or the invite methods.
        loginService.registerTapLoginCallback(loginCallback)
    }
    
    /**
     * 登录成功后执行的初始化操作
     * 初始化必要的参数和配置
     */
    fun doOnLoggedIn() {
        // A null appId or URL is stored as an empty string, so readers of these fields never see
        // null.
        tapAppId = initializerService.appId?.toString() ?: ""
        goTapAddFriendUri = initializerService.relationAddFriendUrl ?: ""
        goTapUri = initializerService.getRelationUrl("uri") ?: ""
        goTapUrl = initializerService.getRelationUrl("browser") ?: ""
        // 为跳转链接追加 session 占位符
        if (goTapUri.isNotEmpty()) {
            // The placeholder is appended only to non-empty links, so a missing link stays ""
            // rather than becoming a bare placeholder.
            goTapUri = goTapUri.appendSessionPlaceholder()
        }
        if (goTapUrl.isNotEmpty()) {
            // The browser URL passes true to appendSessionPlaceholder, while the URI above uses
            // the default argument.
            goTapUrl = goTapUrl.appendSessionPlaceholder(true)
        }
    }
    
    // ========== 登录检查 ==========
    
    /**
     * 检查用户是否已登录
     * 
     * @return true 表示已登录，false 表示未登录
     */
    private fun checkLogin(): Boolean {
        val currentAccount = loginService.currentTapAccount
        return if (currentAccount is PrivateTapSdkAccount) {
            // Logged in means a PrivateTapSdkAccount whose accessToken has a non-null, non-empty
            // kid. A kid of "" or a null token gives false.
            !currentAccount.accessToken?.kid.isNullOrEmpty()
        } else {
            false
        }
    }
    
    // ========== 邀请功能 ==========
    
    /**
     * 邀请游戏
     * 
     * 根据设备方向（横屏/竖屏）打开不同的邀请界面
     */
    fun inviteGame() {
        // 初始化参数
        tapAppId = initializerService.appId?.toString() ?: ""
        // Repeats the refresh done in doOnLoggedIn, so the screen opened below reads current
        // initializer values whether or not loginCallback has fired.
        goTapAddFriendUri = initializerService.relationAddFriendUrl ?: ""
        goTapUri = initializerService.getRelationUrl("uri") ?: ""
        goTapUrl = initializerService.getRelationUrl("browser") ?: ""
        
        // 为跳转链接追加 session 占位符
        if (goTapUri.isNotEmpty()) {
            goTapUri = goTapUri.appendSessionPlaceholder()
        }
        if (goTapUrl.isNotEmpty()) {
            goTapUrl = goTapUrl.appendSessionPlaceholder(true)
        }
        
        // The same id links the start event with the single fail or success event recorded later
        // in this call.
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("inviteGame", sessionId)
        
        // The login check comes after trackStart, so a rejected call still records start followed
        // by fail. Listeners receive 700001, the code paired with "not login" throughout this
        // object.
        if (!checkLogin()) {
            notifyRelationLiteResult(700001)
            RelationLiteTracker.trackFail("inviteGame", sessionId, errorMsg = "not login")
            return
        }
        
        val context = TapTapKit.context
        // Orientation picks the activity: the dialog-style RelationDialogActivity in landscape, or
        // PortraitMessengerActivity in portrait. Both receive KEY_TARGET_PAGE = PAGE_INVITE_LIST
        // (1).
        if (isLandscape()) {
            // 横屏使用对话框样式
            val intent = Intent(context, RelationDialogActivity::class.java)
            // The context comes from TapTapKit rather than an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle().apply {
                putInt("KEY_TARGET_PAGE", PAGE_INVITE_LIST)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        } else {
            // 竖屏使用自下而上的滑入动画打开页面
            val options: Bundle = ActivityOptions
                .makeCustomAnimation(
                    context,
                    R.anim.anim_portrait_slide_enter_bottom_top,
                    R.anim.anim_portrait_slide_exit_top_bottom
                )
                .toBundle()
            val intent = Intent(context, PortraitMessengerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle().apply {
                putInt("KEY_TARGET_PAGE", PAGE_INVITE_LIST)
            }
            intent.putExtras(bundle)
            // The options bundle applies the bottom-to-top enter and top-to-bottom exit
            // animations. The landscape branch starts without options.
            context.startActivity(intent, options)
        }
        // Success is recorded once startActivity returns, so it marks the launch, not anything the
        // user does on the page.
        RelationLiteTracker.trackSuccess("inviteGame", sessionId)
    }
    
    /**
     * 邀请加入队伍
     * 
     * 根据设备方向（横屏/竖屏）打开不同的邀请界面
     * 
     * @param teamId 队伍 ID
     */
    fun inviteTeam(teamId: String) {
        // 初始化参数
        tapAppId = initializerService.appId?.toString() ?: ""
        // Same refresh as inviteGame. The only difference in this method is the team id extra.
        goTapAddFriendUri = initializerService.relationAddFriendUrl ?: ""
        goTapUri = initializerService.getRelationUrl("uri") ?: ""
        goTapUrl = initializerService.getRelationUrl("browser") ?: ""
        
        // 为跳转链接追加 session 占位符
        if (goTapUri.isNotEmpty()) {
            goTapUri = goTapUri.appendSessionPlaceholder()
        }
        if (goTapUrl.isNotEmpty()) {
            goTapUrl = goTapUrl.appendSessionPlaceholder(true)
        }
        
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("inviteTeam", sessionId)
        
        if (!checkLogin()) {
            notifyRelationLiteResult(700001)
            RelationLiteTracker.trackFail("inviteTeam", sessionId, errorMsg = "not login")
            return
        }
        
        val context = TapTapKit.context
        if (isLandscape()) {
            // 横屏使用对话框样式
            val intent = Intent(context, RelationDialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle().apply {
                putInt("KEY_TARGET_PAGE", PAGE_INVITE_LIST)
                // KEY_TEAM_ID is set in both branches, and teamId is forwarded as given, an empty
                // string included.
                putString("KEY_TEAM_ID", teamId)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        } else {
            // 竖屏使用自下而上的滑入动画打开页面
            val options: Bundle = ActivityOptions
                .makeCustomAnimation(
                    context,
                    R.anim.anim_portrait_slide_enter_bottom_top,
                    R.anim.anim_portrait_slide_exit_top_bottom
                )
                .toBundle()
            val intent = Intent(context, PortraitMessengerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle().apply {
                putInt("KEY_TARGET_PAGE", PAGE_INVITE_LIST)
                putString("KEY_TEAM_ID", teamId)
            }
            intent.putExtras(bundle)
            context.startActivity(intent, options)
        }
        // Recorded only on the logged-in path. The early return above records fail instead.
        RelationLiteTracker.trackSuccess("inviteTeam", sessionId)
    }
    
    // ========== 回调管理 ==========
    
    /**
     * 注册键盘变化回调
     * 
     * @param callback 键盘变化回调接口
     */
    fun registerKeyboardChangeCallback(callback: KeyboardChangeCallback) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("registerKeyboardChangeCallback", sessionId)
        // Duplicates are detected with contains, which uses equals. A second registration records
        // fail and leaves the list unchanged.
        if (!keyboardChangeCallbacks.contains(callback)) {
            RelationLiteTracker.trackSuccess("registerKeyboardChangeCallback", sessionId)
            // The list keeps registration order, and the notify methods call callbacks in that
            // order.
            keyboardChangeCallbacks.add(callback)
        } else {
            RelationLiteTracker.trackFail("registerKeyboardChangeCallback", sessionId, errorMsg = "callback has already registered")
        }
    }
    
    /**
     * 取消注册键盘变化回调
     * 
     * @param callback 键盘变化回调接口
     */
    fun unregisterKeyboardChangeCallback(callback: KeyboardChangeCallback) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("unregisterKeyboardChangeCallback", sessionId)
        RelationLiteTracker.trackSuccess("unregisterKeyboardChangeCallback", sessionId)
        // Removing a callback that was never registered leaves the list unchanged, and the tracker
        // still records success.
        keyboardChangeCallbacks.remove(callback)
    }
    
    /**
     * 注册关系数据回调
     * 
     * @param callback 关系数据回调接口
     */
    fun registerRelationLiteCallback(callback: TapTapRelationLiteCallback) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("registerRelationLiteCallback", sessionId)
        // Same duplicate rule as the keyboard list: an equal callback already present means fail
        // and no add.
        if (!relationLiteCallbacks.contains(callback)) {
            RelationLiteTracker.trackSuccess("registerRelationLiteCallback", sessionId)
            relationLiteCallbacks.add(callback)
        } else {
            RelationLiteTracker.trackFail("registerRelationLiteCallback", sessionId, errorMsg = "callback has already registered")
        }
    }
    
    /**
     * 取消注册关系数据回调
     * 
     * @param callback 关系数据回调接口
     */
    fun unregisterRelationLiteCallback(callback: TapTapRelationLiteCallback) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("unregisterRelationLiteCallback", sessionId)
        // remove returns false for an absent callback, and that result is not checked here.
        relationLiteCallbacks.remove(callback)
        RelationLiteTracker.trackSuccess("unregisterRelationLiteCallback", sessionId)
    }
    
    // ========== 事件通知 ==========
    
    /**
     * 通知关系数据操作结果
     * 
     * @param code 操作结果码
     */
    fun notifyRelationLiteResult(code: Int) {
        // toList takes a snapshot, so a callback may unregister itself during dispatch without a
        // ConcurrentModificationException.
        relationLiteCallbacks.toList().forEach { callback ->
            callback.onRelationLiteResult(code)
        }
    }
    
    /**
     * 通知键盘高度变化
     * 
     * @param height 键盘高度
     * @param rate 键盘展开比例
     */
    fun notifyKeyboardHeightChange(height: Int, rate: Int) {
        try {
            // The snapshot is taken while holding the list's monitor, then callbacks run outside
            // the lock, so a callback never runs while holding it.
            val callbacksCopy = synchronized(keyboardChangeCallbacks) {
                keyboardChangeCallbacks.toList()
            }
            callbacksCopy.forEach { callback ->
                callback.onKeyboardHeightChanged(height, rate)
            }
        } catch (e: Exception) {
            // One throwing callback stops the rest of this pass. For example, if the first of
            // three throws, the other two are skipped and only a log line remains.
            logInfo("Error notifying keyboard height change: ${e.message}")
        }
    }
    
    /**
     * 通知键盘显示事件
     */
    fun notifyKeyboardShow() {
        try {
            // Same snapshot-and-catch pattern as notifyKeyboardHeightChange, applied to
            // onKeyboardShow.
            logInfo("Keyboard shown")
            val callbacksCopy = synchronized(keyboardChangeCallbacks) {
                keyboardChangeCallbacks.toList()
            }
            callbacksCopy.forEach { callback ->
                callback.onKeyboardShow()
            }
        } catch (e: Exception) {
            logInfo("Error notifying keyboard show: ${e.message}")
        }
    }
    
    /**
     * 通知键盘隐藏事件
     */
    fun notifyKeyboardHidden() {
        try {
            // Same snapshot-and-catch pattern, applied to onKeyboardHidden.
            logInfo("Keyboard hidden")
            val callbacksCopy = synchronized(keyboardChangeCallbacks) {
                keyboardChangeCallbacks.toList()
            }
            callbacksCopy.forEach { callback ->
                callback.onKeyboardHidden()
            }
        } catch (e: Exception) {
            logInfo("Error notifying keyboard hidden: ${e.message}")
        }
    }
    
    // ========== 资料页面 ==========
    
    /**
     * 显示 TapTap 用户信息页面
     * 
     * @param openId 用户的 openId
     * @param unionId 用户的 unionId
     */
    fun showTapUserProfile(openId: String, unionId: String) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("showTapUserProfile", sessionId)
        // Logged-out callers get 700001 through listeners only, since this method takes no request
        // callback.
        if (!checkLogin()) {
            notifyRelationLiteResult(700001)
            RelationLiteTracker.trackFail("showTapUserProfile", sessionId, errorMsg = "not login")
            return
        }
        
        // openId and unionId are forwarded unchanged. Either may be empty, and the profile module
        // decides what that means.
        TapTapProfile.showProfile(openId, unionId)
        RelationLiteTracker.trackSuccess("showTapUserProfile", sessionId)
    }
    
    // ========== 列表查询 ==========
    
    /**
     * 获取好友列表
     * 
     * @param nextPageToken 分页标记，用于获取下一页数据
     * @param callback 请求结果回调
     */
    fun getFriendsList(nextPageToken: String = "", callback: TapTapRelationRequestCallback) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("getFriendsList", sessionId)
        // First gate: not logged in gives 700001, sent to both the request callback and the
        // registered listeners.
        if (!checkLogin()) {
            callback.onRequestError(700001, "not login")
            notifyRelationLiteResult(700001)
            RelationLiteTracker.trackFail("getFriendsList", sessionId, errorMsg = "not login")
            return
        }
        // Second gate: a logged-in account without the user_friends scope gives 700002, also sent
        // to both.
        if(!checkFriendsScope()){
            notifyRelationLiteResult(700002)
            callback.onRequestError(700002, "no user_friends scope")
            RelationLiteTracker.trackFail("getFriendsList", sessionId, errorMsg = "no user_friends scope")
            return
        }
        
        // The request is asynchronous, so this method returns before the outcome. Success or fail
        // is tracked inside the callback.
        RelationLiteRepository.getFriendsList(nextPageToken, object : TapTapCallback<RelationLiteUserList> {
            override fun onFail(exception: TapTapException) {
                // The fixed text is passed to getErrorMessage for it to use when the exception
                // yields no message. Server failures always reach the caller as code -1.
                val errorMsg = exception.getErrorMessage("获取好友列表失败")
                callback.onRequestError(-1, errorMsg)
                RelationLiteTracker.trackFail("getFriendsList", sessionId, errorMsg = "server request error: ${exception.message}")
            }
            override fun onSuccess(result: RelationLiteUserList) {
                RelationLiteTracker.trackSuccess("getFriendsList", sessionId)
                // The next-page token is passed on only when the page is truncated. For example,
                // truncated with token "abc" gives "abc", and not truncated gives "" whatever
                // token came back, so "" marks the last page.
                callback.onFriendsListResult(result.list, if (result.isTruncated) result.nextContinuationToken else "")
            }
        })
    }
    
    /**
     * 获取粉丝列表
     * 
     * @param nextPageToken 分页标记，用于获取下一页数据
     * @param callback 请求结果回调
     */
    fun getFansList(nextPageToken: String = "", callback: TapTapRelationRequestCallback) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("getFansList", sessionId)
        // Same two gates and codes as getFriendsList.
        if (!checkLogin()) {
            callback.onRequestError(700001, "not login")
            notifyRelationLiteResult(700001)
            RelationLiteTracker.trackFail("getFansList", sessionId, errorMsg = "not login")
            return
        }
        if(!checkFriendsScope()){
            notifyRelationLiteResult(700002)
            callback.onRequestError(700002, "no user_friends scope")
            RelationLiteTracker.trackFail("getFansList", sessionId, errorMsg = "no user_friends scope")
            return
        }
        
        // Fans use their own repository call and fallback text. Results arrive through
        // onFansListResult.
        RelationLiteRepository.getFansList(nextPageToken, object : TapTapCallback<RelationLiteUserList> {
            override fun onFail(exception: TapTapException) {
                val errorMsg = exception.getErrorMessage("获取粉丝列表失败")
                callback.onRequestError(-1, errorMsg)
                RelationLiteTracker.trackFail("getFansList", sessionId, errorMsg = "server request error: ${exception.message}")
            }
            override fun onSuccess(result: RelationLiteUserList) {
                RelationLiteTracker.trackSuccess("getFansList", sessionId)
                // Same truncation rule: "" unless isTruncated is true.
                callback.onFansListResult(result.list, if (result.isTruncated) result.nextContinuationToken else "")
            }
        })
    }
    
    /**
     * 获取关注列表
     *
     * @param nextPageToken 分页标记，用于获取下一页数据
     * @param callback 请求结果回调
     */
    fun getFollowingList(nextPageToken: String = "", callback: TapTapRelationRequestCallback) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("getFollowingList", sessionId)
        // Same gates as getFriendsList, with results delivered through onFollowingListResult.
        if (!checkLogin()) {
            notifyRelationLiteResult(700001)
            callback.onRequestError(700001, "not login")
            RelationLiteTracker.trackFail("getFollowingList", sessionId, errorMsg = "not login")
            return
        }
        if(!checkFriendsScope()){
            notifyRelationLiteResult(700002)
            callback.onRequestError(700002, "no user_friends scope")
            RelationLiteTracker.trackFail("getFollowingList", sessionId, errorMsg = "no user_friends scope")
            return
        }

        RelationLiteRepository.getFollowingList(nextPageToken, object : TapTapCallback<RelationLiteUserList> {
            override fun onFail(exception: TapTapException) {
                val errorMsg = exception.getErrorMessage("获取关注列表失败")
                callback.onRequestError(-1, errorMsg)
                RelationLiteTracker.trackFail("getFollowingList", sessionId, errorMsg = "server request error: ${exception.message}")
            }
            override fun onSuccess(result: RelationLiteUserList) {
                RelationLiteTracker.trackSuccess("getFollowingList", sessionId)
                // Same truncation rule for the following list.
                callback.onFollowingListResult(result.list, if (result.isTruncated) result.nextContinuationToken else "")
            }
        })
    }
    
    // ========== 关系同步 ==========
    
    /**
     * 同步关系数据（使用 OpenId）
     * 
     * @param type 关系类型
     * @param nickname 用户昵称
     * @param friendNickname 对方用户昵称
     * @param friendOpenId 对方用户的 TapTap OpenId
     * @param callback 请求结果回调（可选）
     */
    fun syncRelationshipWithOpenId(
        type: Int,
        nickname: String,
        friendNickname: String,
        friendOpenId: String,
        callback: TapTapRelationRequestCallback? = null
    ) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("syncRelationshipWithOpenId", sessionId)
        // Sync checks login only, not the user_friends scope. The callback is optional, so without
        // one only listeners hear 700001.
        if (!checkLogin()) {
            callback?.onRequestError(700001, "not login")
            notifyRelationLiteResult(700001)
            RelationLiteTracker.trackFail("syncRelationshipWithOpenId", sessionId, errorMsg = "not login")
            return
        }
        // Only the OpenId form of the target is passed. The UnionId parameter is left to the
        // repository's default.
        RelationLiteRepository.syncRelationship(
            action = type,
            nickname = nickname,
            friendNickname = friendNickname,
            friendOpenId = friendOpenId,
            callback = object : TapTapCallback<Boolean> {
                override fun onFail(exception: TapTapException) {
                    // The fail callback receives friendOpenId in the OpenId slot and "" in the
                    // UnionId slot, so the caller can tell which identifier was used.
                    callback?.onSyncRelationshipFail(exception.message, friendOpenId, "")
                    RelationLiteTracker.trackFail("syncRelationshipWithOpenId", sessionId, errorMsg = "server request error: ${exception.message}")
                }

                override fun onSuccess(result: Boolean) {
                    // Reports the same identifier layout as the fail path: friendOpenId first,
                    // then "".
                    callback?.onSyncRelationshipSuccess(friendOpenId, "")
                    RelationLiteTracker.trackSuccess("syncRelationshipWithOpenId", sessionId)
                }
            }
        )
    }
    
    /**
     * 同步关系数据（使用 UnionId）
     * 
     * @param type 关系类型
     * @param nickname 用户昵称
     * @param friendNickname 对方用户昵称
     * @param friendUnionId 对方用户的 TapTap UnionId
     * @param callback 请求结果回调（可选）
     */
    fun syncRelationshipWithUnionId(
        type: Int,
        nickname: String,
        friendNickname: String,
        friendUnionId: String,
        callback: TapTapRelationRequestCallback? = null
    ) {
        val sessionId = generateSessionId()
        RelationLiteTracker.trackStart("syncRelationshipWithUnionId", sessionId)
        // Same login gate as the OpenId variant, with the same optional-callback behavior.
        if (!checkLogin()) {
            callback?.onRequestError(700001, "not login")
            notifyRelationLiteResult(700001)
            RelationLiteTracker.trackFail("syncRelationshipWithUnionId", sessionId, errorMsg = "not login")
            return
        }
        // Mirrors syncRelationshipWithOpenId, but passes friendUnionId instead of friendOpenId.
        RelationLiteRepository.syncRelationship(
            action = type,
            nickname = nickname,
            friendNickname = friendNickname,
            friendUnionId = friendUnionId,
            callback = object : TapTapCallback<Boolean> {
                override fun onFail(exception: TapTapException) {
                    // The slots are reversed from the OpenId variant: "" for OpenId and
                    // friendUnionId for UnionId.
                    callback?.onSyncRelationshipFail(exception.message, "", friendUnionId)
                    RelationLiteTracker.trackFail("syncRelationshipWithUnionId", sessionId, errorMsg = "server request error: ${exception.message}")
                }

                override fun onSuccess(result: Boolean) {
                    // Success uses the same slot layout: "" then friendUnionId.
                    callback?.onSyncRelationshipSuccess("", friendUnionId)
                    RelationLiteTracker.trackSuccess("syncRelationshipWithUnionId", sessionId)
                }
            }
        )
    }

}
