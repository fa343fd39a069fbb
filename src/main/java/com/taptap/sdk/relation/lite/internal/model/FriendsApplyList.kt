package com.taptap.sdk.relation.lite.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 好友申请列表
 *
 * 下一页数据参考 [nextPage]
 *
 * @property list List<FriendsApplyListItem>
 * @property nextPage String
 */
@Serializable
data class FriendsApplyList(val list: List<FriendsApplyListItem> = listOf(), @SerialName("next_page") val nextPage: String = "")
