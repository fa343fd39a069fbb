/*
 * A badge shown beside a user's name.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.Serializable

@Serializable
data class Badge(
    val icon: Image = Image(),
)
