/*
 * The profile module's endpoints: a user's card by open or union id, and following or unfollowing
 * a user by sdk user id. provideApiService builds the client on the SDK's base URL.
 */
package com.taptap.sdk.profile.internal.network.api

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.kit.internal.extensions.getBaseUrl
import com.taptap.sdk.profile.androidx.internal.network.request.FollowRequest
import com.taptap.sdk.profile.androidx.internal.network.request.UnfollowRequest
import com.taptap.sdk.profile.androidx.internal.network.response.FriendshipResponse
import com.taptap.sdk.profile.internal.network.response.UserProfileResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

@Module(name = "TapProfile", version = "4.9.1")
internal interface UserProfileApi {

    @GET("/account/v1/profile")
    suspend fun getUserProfile(@QueryMap query: Map<String, String>): UserProfileResponse

    @POST("/friendship/v1/create")
    suspend fun follow(@Body request: FollowRequest): FriendshipResponse

    @POST("/friendship/v1/delete")
    suspend fun unfollow(@Body request: UnfollowRequest): FriendshipResponse
}

internal fun provideApiService(): UserProfileApi =
    provideRetrofit(getBaseUrl()).create(UserProfileApi::class.java)
