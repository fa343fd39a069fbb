/*
 * Stand-in for the TapTap SDK's start call (the SDK core is not served here). The app calls
 * start once with its options: the kit keeps the context and options, the services are registered,
 * and the modules' @Initialize tasks run in their dependsOn order. When it returns, the SDK is
 * ready (TapSdkChecker.checkInitialize() is true).
 */
package com.taptap.sdk.initializer.api

import android.content.Context
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.initializer.api.service.OptionsInitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.startup.StartupRunner

object TapSdkLauncher {
    /** Each module's name and its start task. */
    private val moduleTasks = linkedMapOf(
        "TapLogin" to "com.taptap.sdk.login.LoginInitializeTask",
        "TapLeaderboard" to "com.taptap.sdk.leaderboard.LeaderboardInitializeTask",
        "TapCloudSave" to "com.taptap.sdk.cloudsave.internal.TapCloudSaveInitTask",
        "TapRelation" to "com.taptap.sdk.relation.internal.RelationInitializeTask",
        "TapRelationLite" to "com.taptap.sdk.relation.lite.internal.RelationLiteInitializeTask",
        "TapShare" to "com.taptap.sdk.share.internal.ShareInitializeTask",
    )

    @JvmStatic
    @Synchronized
    fun start(context: Context, options: TapTapSdkOptions) {
        val app = context.applicationContext ?: context
        TapTapKit.context = app
        TapTapKit.sdkOptions = options
        TapActivityLifecycleTracker.attach(app)
        ServiceManager.register(OptionsInitializerService(options))
        val ran = StartupRunner.run(app, options, moduleTasks.values.toList())
        TapSdkChecker.onStarted(moduleTasks.filterValues { it in ran }.keys)
    }
}
