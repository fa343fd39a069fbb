/*
 * Builds the leaderboard page's view model on a repository whose requests go to the base URL of
 * the given SDK options.
 */
package com.taptap.sdk.leaderboard.androidx

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderboardViewModel
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.leaderboard.service.LeaderboardApi
import com.taptap.sdk.servicemanager.ServiceManager

/**
 * create ignores modelClass and always returns a LeaderboardViewModel, so it serves only requests
 * for that class. createRepository is also called directly by submitScores, and each call builds a
 * new repository.
 */
internal class LeaderboardFactory(private val sdkOptions: TapTapSdkOptions) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LeaderboardViewModel(createRepository(sdkOptions)) as T

    companion object {
        /**
         * If ServiceManager returns null or something other than an InitializerService, the cast
         * throws here and no repository is built.
         */
        fun createRepository(sdkOptions: TapTapSdkOptions) = LeaderboardRepository(
            provideRetrofit(sdkOptions.baseUrl).create(LeaderboardApi::class.java),
            ServiceManager.getService(InitializerService::class.java) as InitializerService,
        )
    }
}
