/*
 * Stand-in for the TapTap SDK's start-time settings service (the SDK core is not served here): it
 * answers from the start options. The web pages live under the options' base URL.
 */
package com.taptap.sdk.initializer.api.service

import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

interface InitializerService {
    val appId: Int?

    val relationAddFriendUrl: String?

    fun getLeaderboardUrl(): String

    /** type: "browser" */
    fun getShareUrl(type: String): String

    /** type: "uri" or "browser" */
    fun getRelationUrl(type: String): String?
}

internal class OptionsInitializerService(private val options: TapTapSdkOptions) : InitializerService {
    private fun page(path: String): String =
        if (options.baseUrl.isEmpty()) "" else options.baseUrl.trimEnd('/') + "/" + path

    override val appId: Int? get() = options.appId

    override val relationAddFriendUrl: String? get() = page("relation/add-friend").ifEmpty { null }

    override fun getLeaderboardUrl(): String = page("leaderboard")

    override fun getShareUrl(type: String): String = page("share/$type")

    override fun getRelationUrl(type: String): String? = page("relation/$type").ifEmpty { null }
}
