/*
 * Public entry point that opens a user's profile screen by passing the open id and union id to the
 * internal launcher; both ids default to empty strings.
 */
package com.taptap.sdk.profile.support

import com.taptap.sdk.profile.support.internal.TapProfileInternal

/**
 * TapTap Profile API + UI Components interface for direct call to enter profile.
 */
object TapTapProfile {
    /**
     * This method can show the profile for user.
     * @param openId open id of the user whose profile is shown
     * @param unionId union id of the user whose profile is shown
     */
    @JvmStatic
    fun showProfile(openId: String = "", unionId: String = "") {
        TapProfileInternal.showProfile(openId, unionId)
    }
}
