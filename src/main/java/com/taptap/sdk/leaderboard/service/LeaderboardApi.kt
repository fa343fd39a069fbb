/*
 * The leaderboard's HTTP endpoints, turned into calls by the SDK's Retrofit client. The score reads
 * take their path from the caller (@Url); scores are submitted as one JSON body.
 */
package com.taptap.sdk.leaderboard.service

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardGroupResponse
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse2
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

@Module(name = "TapLeaderboard", version = "4.9.1")
internal interface LeaderboardApi {
    @GET("/leaderboard/v1/user-scores")
    suspend fun getUserScores(@QueryMap params: Map<String, String>): LeaderboardGroupResponse

    @GET
    suspend fun loadCurrentPlayerLeaderboardScore(
        @Url url: String,
        @QueryMap params: Map<String, String?>,
    ): UserScoreResponse

    @GET
    suspend fun loadLeaderboardScores(
        @Url url: String,
        @QueryMap params: Map<String, String?>,
    ): LeaderboardScoresResponse2

    @GET
    suspend fun loadPlayerCenteredScores(
        @Url url: String,
        @QueryMap params: Map<String, String?>,
    ): LeaderboardScoresResponse2

    @POST("/leaderboard/v1/submit-scores")
    suspend fun submitScores(@Body request: SubmitScoresRequest): SubmitScoresResponse
}
