/*
 * Stand-in for TapTap's sign-in SDK, which can't be had here: its start task, which takes up the
 * account that an earlier sign-in kept.
 */
package com.taptap.sdk.login

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize
class LoginInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapTapLogin.restore()
    }
}
