package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.Serializable

/**
 * 账号信息响应
 */
@Serializable
internal data class SdkAccountResponse(
    val user: SdkUserInfo = SdkUserInfo()
)
