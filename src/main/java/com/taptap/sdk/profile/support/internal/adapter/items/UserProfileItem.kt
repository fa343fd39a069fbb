/*
 * One row of the support profile card: it names its view type, binds the holder made for that
 * type and may report its exposure.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import com.taptap.sdk.profile.support.internal.adapter.CustomViewHolder

internal interface UserProfileItem {
    fun bind(holder: CustomViewHolder)

    fun getViewType(): Int

    fun onExposure() {}
}
