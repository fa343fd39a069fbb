/*
 * Logs tracking events for an image message shown as a big image. onImageOpen records a view, and
 * onDownloadButtonClick records a click on the download button. Both events carry the fragment's
 * trackCtxMap plus the message id, its tracking type and whether the current user sent it.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.RelationTracker
import com.taptap.sdk.relation.internal.extensions.getTrackMessageType
import com.taptap.sdk.relation.internal.extensions.isSender
import com.taptap.sdk.relation.internal.model.MessageItem
import com.flyjingfish.openimagelib.listener.MediaActionCallback

private class ImageMessageActionListener(
    private val fragment: PortraitChatFragment,
    private val message: MessageItem
) :
    MediaActionCallback {
    override fun onDownloadButtonClick() {
        RelationTracker.click(
            "message_detail",
            "message_big_image_download_btn",
            fragment.trackCtxMap,
            mutableMapOf(
                "message_id" to message.messageId,
                "message_type" to message.getTrackMessageType(),
                "is_send_by_current_user" to if (message.isSender()) "1" else "0"
            )
        )
    }

    override fun onImageOpen() {
        RelationTracker.view(
            "message_detail",
            "message_big_image",
            fragment.trackCtxMap,
            mutableMapOf(
                "message_id" to message.messageId,
                "message_type" to message.getTrackMessageType(),
                "is_send_by_current_user" to if (message.isSender()) "1" else "0"
            )
        )
    }
}

internal fun mediaActionCallback(fragment: PortraitChatFragment, message: MessageItem): MediaActionCallback =
    ImageMessageActionListener(fragment, message)
