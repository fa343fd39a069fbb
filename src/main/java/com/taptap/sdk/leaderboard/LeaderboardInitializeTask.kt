/*
 * Start task of the leaderboard module: runs after sign-in's task and keeps the SDK options, which
 * the leaderboard page and its requests read (client id and token, base URL, orientation).
 */
package com.taptap.sdk.leaderboard

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize(dependsOn = ["com.taptap.sdk.login.LoginInitializeTask"])
internal class LeaderboardInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        sdkOptions = options
    }

    companion object {
        lateinit var sdkOptions: TapTapSdkOptions
            private set
    }
}
