/*
 * Toggles the chat header's mute indicator from realtime mute messages.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage

internal class MuteStateObserver(private val fragment: PortraitChatFragment) {

    suspend operator fun invoke(message: RealtimeMuteMessage) {
        // Each message sets visibility outright, so the latest message alone decides what is shown
        // and duplicates are harmless.
        if (message.isMute) {
            fragment.binding.top.portraitChatMute.visible()
        } else {
            fragment.binding.top.portraitChatMute.gone()
        }
    }
}

internal fun realtimeMuteMessageCollector(fragment: PortraitChatFragment): suspend (RealtimeMuteMessage) -> Unit =
    MuteStateObserver(fragment)::invoke
