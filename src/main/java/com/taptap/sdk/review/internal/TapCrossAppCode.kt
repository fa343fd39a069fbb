/*
 * Serializable holder for one optional code string.
 */
package com.taptap.sdk.review.internal

import kotlinx.serialization.Serializable

/**
 * A missing code field decodes as null.
 */
@Serializable
internal data class TapCrossAppCode(
    var code: String? = null,
)
