/*
 * A startup task that runs after the Gid and DB initialize tasks it depends on; its only work is
 * logging the share module's init event.
 */
package com.taptap.sdk.share.internal

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize(dependsOn = [
    "com.taptap.sdk.gid.GidInitializeTask",
    "com.taptap.sdk.db.DBInitializeTask"
])
class ShareInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        ShareTracker.trackInit()
    }
}
