/*
 * Serializable cover holding one image; a missing image field decodes to a default Image().
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.Serializable

@Serializable
data class Cover(
    val image: Image = Image()
)
