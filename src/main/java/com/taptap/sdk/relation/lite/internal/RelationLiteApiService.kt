/*
 * Declares the suspend HTTP endpoints of the relation lite module, which a Retrofit-style client
 * turns into network calls. Each function suspends until the response is parsed into its return
 * model, or the call throws. The two list reads take a full URL through @Url, so the caller
 * decides the path and any paging. The other endpoints use fixed paths resolved against the
 * client's base URL.
 */
package com.taptap.sdk.relation.lite.internal

import com.taptap.sdk.base.network.annotation.Module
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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** relation lite api service */
@Module(name = "TapRelationLite", version = "4.9.1")
internal interface RelationLiteApiService {

    @GET
    suspend fun getFriendsList(@Url url: String): FriendsList

    /**
     * The query map defaults to empty, so callers that already put their parameters in the URL can
     * leave it out.
     */
    @GET
    suspend fun getRelationLiteUserList(
        @Url url: String,
        @QueryMap query: Map<String, String> = emptyMap()
    ): RelationLiteUserList

    /**
     * Takes a plain string map as the body instead of a request model, so the caller chooses the
     * field names.
     */
    @POST("/friendship/v1/delete")
    suspend fun unfollowUser(@Body body: Map<String, String>): FriendsFollowItem

    @POST("/friendship/v1/create")
    suspend fun followUser(@Body request: UserFollowRequest): FriendsFollowItem

    /**
     * Declares no result type, so a successful call returns nothing to the caller.
     */
    @POST("/friend-lite/v1/sync")
    suspend fun syncRelation(@Body request: SyncRelationshipRequest)

    @POST("/message/v1/send")
    suspend fun sendMessage(@Body request: MessageSendRequest): SendMessageResult

    @POST("/message/v1/share")
    suspend fun sendSharingMessage(
        @Body request: MessageShareRequest,
    ): SendSharingMessageResult

    @GET("/account/v1/profile")
    suspend fun fetchUserProfile(@QueryMap query: Map<String, String>): UserProfile
}
