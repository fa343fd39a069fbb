/*
 * Launches the profile activity by wrapping both ids in its argument object and starting the built
 * intent from the kit's shared context.
 */
package com.taptap.sdk.profile.support.internal

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.profile.support.internal.ui.UserProfileActivity
import com.taptap.sdk.profile.support.internal.ui.UserProfileDialogArguments

object TapProfileInternal {
  fun showProfile(openId: String = "", unionId: String = "") {
    UserProfileActivity.createIntent(UserProfileDialogArguments(openId, unionId))
        .apply { TapTapKit.context.startActivity(this) }
  }
}
