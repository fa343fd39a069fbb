/*
 * A profile card that can be shown in a host activity and hidden again.
 */
package com.taptap.sdk.profile.internal.ui

internal interface IUserProfileDialogFragment {
    fun show(target: ActivityTarget)

    fun hide()
}
