/*
 * User-facing texts of the chat transcript's snackbar tips.
 */
package com.taptap.sdk.relation.internal.ui.message

internal object Constants {
    const val STR_MESSAGE_ADD_FRIEND_TOAST = "对方来自其他游戏，请前往 TapTap 添加好友"
    const val STR_TOAST_MESSAGE_TIPS = "该内容暂不支持查看，请前往 TapTap 查看"
}
