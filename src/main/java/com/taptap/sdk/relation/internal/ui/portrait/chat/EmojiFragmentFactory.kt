/*
 * Supplies a new InputEmojiFragment on each call, as a no-argument function object.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.ui.input.InputEmojiFragment

private object EmojiFragmentFactory : () -> InputEmojiFragment {
    override fun invoke(): InputEmojiFragment {
        return InputEmojiFragment()
    }
}
