/*
 * Serializable width and height pair; each defaults to -1 when absent.
 */
package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class ImageInfo(
    val width: Int = -1,
    val height: Int = -1
)
