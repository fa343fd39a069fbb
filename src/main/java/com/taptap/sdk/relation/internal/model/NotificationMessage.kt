/*
 * Plain holder of one notification's fields, not marked serializable.
 */
package com.taptap.sdk.relation.internal.model

/**
 * Every field has a default, so callers may pass any subset; the type falls back to
 * NOTIFICATION_TYPE_CHAT and the follow status to UNKNOWN.
 */
public data class NotificationMessage(
    val notificationAvatar: String = "",
    val notificationUserName: String = "",
    val notificationContent: String = "",
    val notificationUserId: String = "",
    val notificationType: String = "NOTIFICATION_TYPE_CHAT",
    val notificationFollowStatus: FollowStatus = FollowStatus.UNKNOWN,
    val messageId: String = "",
    val messageType: String = ""
)
