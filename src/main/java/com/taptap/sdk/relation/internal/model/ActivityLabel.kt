package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

/**
 * 游戏标签
 */
@Serializable
data class ActivityLabel(
    val type: Int = 0, // 标签类型
    val text: String = "" // 标签文本
)
