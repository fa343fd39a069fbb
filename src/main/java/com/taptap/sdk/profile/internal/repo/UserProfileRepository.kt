/*
 * Wraps the profile API calls for looking up a user and for following or unfollowing one, turning
 * plain string ids into the query map or request object each endpoint takes.
 */
package com.taptap.sdk.profile.internal.repo

import com.taptap.sdk.profile.androidx.internal.network.request.FollowRequest
import com.taptap.sdk.profile.androidx.internal.network.request.UnfollowRequest
import com.taptap.sdk.profile.androidx.internal.network.response.FriendshipResponse
import com.taptap.sdk.profile.internal.network.api.UserProfileApi
import com.taptap.sdk.profile.internal.network.response.UserProfileResponse

internal class UserProfileRepository(
    private val apiService: UserProfileApi,
) {

    /**
     * Only non-empty ids go into the map, so openId "a" with unionId "" sends just open_id=a, and
     * two empty ids send an empty map.
     */
    suspend fun getUserProfile(openId: String, unionId: String): UserProfileResponse {
        val idsMap = hashMapOf<String, String>()
        if (openId.isNotEmpty()) {
            idsMap["open_id"] = openId
        }
        if (unionId.isNotEmpty()) {
            idsMap["union_id"] = unionId
        }
        return apiService.getUserProfile(idsMap)
    }

    suspend fun follow(userId: String): FriendshipResponse {
        val request = FollowRequest(userId)
        return apiService.follow(request)
    }

    suspend fun unfollow(userId: String): FriendshipResponse {
        val request = UnfollowRequest(userId)
        return apiService.unfollow(request)
    }
}
