/*
 * Gives every relation request callback an empty default, so subclasses override only the results
 * they handle: sync outcome, paged fan, following and friend lists with their next-page token, or
 * request errors. Any callback left alone is silently ignored.
 */
package com.taptap.sdk.relation.lite.internal

import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserItem

/**
 * Tap tap relation request callback.
 */
public abstract class TapTapRelationRequestCallback : ITapTapRelationRequestCallback {
    override fun onSyncRelationshipSuccess(openId: String, unionId: String) {}

    override fun onSyncRelationshipFail(message: String?, openId: String, unionId: String) {}

    override fun onFansListResult(fansList: List<RelationLiteUserItem>, nextPageToken: String) {}

    override fun onFollowingListResult(
        followingList: List<RelationLiteUserItem>,
        nextPageToken: String
    ) {
    }

    override fun onFriendsListResult(friendsList: List<RelationLiteUserItem>, nextPageToken: String) {}

    override fun onRequestError(code: Int, message: String?) {}
}
