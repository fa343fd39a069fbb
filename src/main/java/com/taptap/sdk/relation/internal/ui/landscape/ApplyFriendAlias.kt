/*
 * Passes only the pair's second value to the chat view as the friend alias.
 */
package com.taptap.sdk.relation.internal.ui.landscape

internal fun LandscapeMessengerFragment.applyFriendAlias(it: Pair<String, String>) {
    binding.landscapeChatView.updateFriendAlias(it.second)
}
