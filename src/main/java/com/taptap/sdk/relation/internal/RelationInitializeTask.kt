/*
 * Initializes the relation module at SDK startup, after the login initialize task, by copying
 * region and client id into TapRelationInternal, calling RelationTracker.trackInit, then calling
 * onInit.
 */
package com.taptap.sdk.relation.internal

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize(dependsOn = ["com.taptap.sdk.login.LoginInitializeTask"])
class RelationInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapRelationInternal.region = options.region
        TapRelationInternal.clientId = options.clientId
        RelationTracker.trackInit()
        TapRelationInternal.onInit()
    }
}
