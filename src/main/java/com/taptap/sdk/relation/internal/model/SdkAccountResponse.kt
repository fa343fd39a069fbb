/*
 * Deserializes an account payload whose user field falls back to a default SdkUserInfo() when
 * absent.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

@Serializable
data class SdkAccountResponse(val user: SdkUserInfo = SdkUserInfo())
