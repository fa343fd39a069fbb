/*
 * Exposes the relation-lite features as static entry points for Kotlin and Java callers: team and
 * game invitations, the user profile page, paged fans, following and friends lists, relationship
 * sync, and event callback registration. Every method first asks TapSdkChecker.checkInitialize()
 * and returns silently when it reports false, so nothing is forwarded. Otherwise the arguments are
 * passed unchanged to TapRelationLiteInternal, which does the work. The object holds no state of
 * its own.
 */
package com.taptap.sdk.relation.lite

import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.relation.lite.internal.TapTapRelationLiteCallback
import com.taptap.sdk.relation.lite.internal.TapTapRelationRequestCallback

object TapTapRelationLite {

    /**
     * Send Team Invitation, open Team Invitation Page
     */
    @JvmStatic
    fun inviteTeam(teamId: String) {
        // When the check fails the call is dropped and no error reaches the caller.
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.inviteTeam(teamId)
    }

    /**
     * Send Game Invitation, open Game Invitation Page
     */
    @JvmStatic
    fun inviteGame() {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.inviteGame()
    }

    /**
     * Display the Friend Profile page
     */
    @JvmStatic
    @JvmOverloads
    fun showTapUserProfile(openId: String = "", unionId: String = "") {
        if (!TapSdkChecker.checkInitialize()) return
        // @JvmOverloads generates Java overloads, so Java callers may omit unionId or both ids;
        // the empty-string defaults are forwarded as they are.
        TapRelationLiteInternal.showTapUserProfile(openId, unionId)
    }

    /**
     * Get TapTap Fans
     */
    @JvmStatic
    fun getFansList(nextPageToken: String = "", callback: TapTapRelationRequestCallback) {
        // Without @JvmOverloads, Java callers must pass nextPageToken explicitly. If the
        // initialization check fails, callback is never invoked, so a caller waiting on it gets no
        // reply.
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.getFansList(nextPageToken, callback)
    }

    /**
     * Get TapTap Following
     */
    @JvmStatic
    fun getFollowingList(nextPageToken: String = "", callback: TapTapRelationRequestCallback) {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.getFollowingList(nextPageToken, callback)
    }

    /**
     * Get TapTap Friends
     */
    @JvmStatic
    fun getFriendsList(nextPageToken: String = "", callback: TapTapRelationRequestCallback) {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.getFriendsList(nextPageToken, callback)
    }

    /**
     * Synchronize Relationship Data（Via account OpenId）
     */
    @JvmStatic
    fun syncRelationshipWithOpenId(
        relationType: Int, nickname: String, friendNickname: String, friendOpenId: String, callback: TapTapRelationRequestCallback? = null
    ) {
        if (!TapSdkChecker.checkInitialize()) return
        // The callback is optional here and a null value is forwarded unchanged.
        TapRelationLiteInternal.syncRelationshipWithOpenId(relationType, nickname, friendNickname, friendOpenId, callback)
    }

    /**
     * Synchronize Relationship Data（Via account UnionId）
     */
    @JvmStatic
    fun syncRelationshipWithUnionId(
        relationType: Int, nickname: String, friendNickname: String, friendUnionId: String, callback: TapTapRelationRequestCallback? = null
    ) {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.syncRelationshipWithUnionId(relationType, nickname, friendNickname, friendUnionId, callback)
    }

    /**
     * Register an Event Callback to Receive System Events
     */
    @JvmStatic
    fun registerRelationLiteCallback(callback: TapTapRelationLiteCallback) {
        // A callback registered before initialization is silently dropped, so registration has to
        // happen after the SDK is initialized.
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.registerRelationLiteCallback(callback)
    }

    /**
     * Remove an Event Callback
     */
    @JvmStatic
    fun unregisterRelationLiteCallback(callback: TapTapRelationLiteCallback) {
        if (!TapSdkChecker.checkInitialize()) return
        TapRelationLiteInternal.unregisterRelationLiteCallback(callback)
    }
}
