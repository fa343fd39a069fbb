/*
 * Carries openId and unionId to the profile screen, and both default to empty.
 */
package com.taptap.sdk.profile.support.internal.ui

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileDialogArguments(
    val openId: String = "",
    val unionId: String = ""
)
