/*
 * Told which emoji was tapped in an emoji panel.
 */
package com.taptap.sdk.relation.internal.ui.input

import com.taptap.sdk.relation.internal.model.Emoji

internal interface OnEmojiItemClickListener {
    fun onEmojiItemClick(item: Emoji)
}
