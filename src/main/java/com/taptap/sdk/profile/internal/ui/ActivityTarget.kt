/*
 * Where a profile card is shown: the fragment manager of the host activity.
 */
package com.taptap.sdk.profile.internal.ui

internal interface ActivityTarget {
    val manager: Any
}
