/*
 * Told which emoji group tab was picked, by its position in the tab strip.
 */
package com.taptap.sdk.relation.internal.ui.input

internal interface OnEmojiTabSelectedListener {
    fun onEmojiTabSelected(position: Int)
}
