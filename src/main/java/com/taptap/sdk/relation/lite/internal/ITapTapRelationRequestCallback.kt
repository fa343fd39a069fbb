/*
 * The results of the relation-lite requests that TapTapRelationLite hands to the game: the sync
 * outcome, one page of the fans, following or friends list with the token of the next page ("" on
 * the last), and request errors (700001 not signed in, 700002 no user_friends scope, -1 server).
 */
package com.taptap.sdk.relation.lite.internal

import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserItem

interface ITapTapRelationRequestCallback {
    fun onSyncRelationshipSuccess(openId: String, unionId: String)

    fun onSyncRelationshipFail(message: String?, openId: String, unionId: String)

    fun onFansListResult(fansList: List<RelationLiteUserItem>, nextPageToken: String)

    fun onFollowingListResult(followingList: List<RelationLiteUserItem>, nextPageToken: String)

    fun onFriendsListResult(friendsList: List<RelationLiteUserItem>, nextPageToken: String)

    fun onRequestError(code: Int, message: String?)
}
