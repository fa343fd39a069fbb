/*
 * Builds leaderboard web and API requests and passes them to LeaderboardApi. The web page URL
 * comes from the address the initializer service is configured with. Each score call maps the
 * PUBLIC or FRIENDS collection to its own endpoint. The class keeps no state, so each method is a
 * single independent API call.
 */
package com.taptap.sdk.leaderboard.repository

import android.net.Uri
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardGroupResponse
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse2
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.service.LeaderboardApi

internal class LeaderboardRepository(
    private val apiService: LeaderboardApi,
    private val initializerService: InitializerService
) {

    /**
     * A blank configured URL gives "about:blank". Otherwise the two values are added as encoded
     * query parameters, so id "a" and collection "public" give the base plus
     * "?leaderboard_id=a&collection=public".
     */
    fun getLeaderboardUrl(leaderboardId: String, collection: String): String {
        val url = initializerService.getLeaderboardUrl()
        return if (url.isNotBlank()) {
            Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("leaderboard_id", leaderboardId)
                .appendQueryParameter("collection", collection)
                .build().toString()
        } else {
            "about:blank"
        }
    }

    suspend fun getUserScores(userID: String): LeaderboardGroupResponse {
        // The user id goes to the API as a map with the single key sdk_user_id.
        return apiService.getUserScores(hashMapOf("sdk_user_id" to userID))
    }

    suspend fun loadCurrentPlayerLeaderboardScore(
        collection: LeaderboardCollection,
        params: Map<String, String?>,
    ): UserScoreResponse {
        // The segment is relative, with no leading slash, and the API call resolves it.
        val url = when (collection) {
            LeaderboardCollection.PUBLIC -> "my-top-score"
            LeaderboardCollection.FRIENDS -> "my-friend-score"
        }


        return apiService.loadCurrentPlayerLeaderboardScore(url, params)
    }

    suspend fun loadLeaderboardScores(
        baseUrl: String,
        collection: LeaderboardCollection,
        params: Map<String, String?>
    ): LeaderboardScoresResponse2 {
        // Unlike the other calls, this path starts with a slash and is joined to baseUrl as a
        // plain string, so a baseUrl that ends in "/" gives a double slash.
        val url = when (collection) {
            LeaderboardCollection.PUBLIC -> "/leaderboard/v1/top-scores"
            LeaderboardCollection.FRIENDS -> "/leaderboard/v1/friend-scores"
        }

        return apiService.loadLeaderboardScores(baseUrl + url, params)
    }

    suspend fun loadPlayerCenteredScores(
        collection: LeaderboardCollection,
        params: Map<String, String?>
    ): LeaderboardScoresResponse2 {
        val url = when (collection) {
            LeaderboardCollection.PUBLIC -> "user-centered-top-scores"
            LeaderboardCollection.FRIENDS -> "user-centered-friend-scores"
        }
        return apiService.loadPlayerCenteredScores(url, params)
    }


    /**
     * The whole list is wrapped in one request and sent in a single call.
     */
    suspend fun submitScores(scores: List<SubmitScoresRequest.ScoreItem>): SubmitScoresResponse =
        apiService.submitScores(SubmitScoresRequest(scores))
}
