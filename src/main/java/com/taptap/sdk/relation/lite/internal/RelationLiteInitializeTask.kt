/*
 * Startup task that runs after the login module's initialize task, first setting up the internal
 * relation state (the region, then the login listener) and then recording the init event.
 */
package com.taptap.sdk.relation.lite.internal

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * On initialize.
 */
@Initialize(
    dependsOn = ["com.taptap.sdk.login.LoginInitializeTask"],
)
internal class RelationLiteInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapRelationLiteInternal.region = options.region
        TapRelationLiteInternal.onInit()
        RelationLiteTracker.trackInit()
    }
}
