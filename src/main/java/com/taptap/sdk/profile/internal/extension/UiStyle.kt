/*
 * The ui_style_type of the profile's analytics events, read from the current orientation.
 */
package com.taptap.sdk.profile.internal.extension

import com.taptap.sdk.kit.internal.extensions.isLandscape

internal fun getUiStyle(): String = if (isLandscape()) "horizontal_screen" else "vertical_screen"
