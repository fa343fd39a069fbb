/*
 * Launches the profile activity by wrapping both ids in its argument object and starting the built
 * intent, in a new task, from the kit's shared context.
 */
package com.taptap.sdk.profile.support.internal

import android.content.Intent
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.profile.support.internal.ui.UserProfileActivity
import com.taptap.sdk.profile.support.internal.ui.UserProfileDialogArguments

object TapProfileInternal {
  fun showProfile(openId: String = "", unionId: String = "") {
    UserProfileActivity.createIntent(UserProfileDialogArguments(openId, unionId))
        .apply {
          // The kit context is not an activity, so the activity starts in a new task.
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          TapTapKit.context.startActivity(this)
        }
  }
}
