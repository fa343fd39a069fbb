/*
 * A forum (group) card carried by a message: its id, app, title, icon and counts.
 */
package com.taptap.sdk.relation.internal.model

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageForum(
    val id: Long = 0L,
    @SerialName("app_id") val appId: Long = 0L,
    val title: String = "",
    val icon: Image = Image(),
    val stat: MessageForumStat = MessageForumStat(),
)

@Serializable
data class MessageForumStat(
    @SerialName("favorite_count") val favoriteCount: Long = 0L,
    @SerialName("topic_count") val topicCount: Long = 0L,
)
