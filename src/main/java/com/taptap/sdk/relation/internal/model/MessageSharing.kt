/*
 * The shared card a message carries: its link, app uri, title, description and image.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.Serializable

@Serializable
data class MessageSharing(
    val url: String = "",
    val uri: String = "",
    val title: String = "",
    val description: String = "",
    val image: Image = Image(),
)
