/*
 * Forwards the given follow count unchanged to the friends-list view.
 */
package com.taptap.sdk.relation.internal.ui.landscape

internal fun LandscapeMessengerFragment.updateFollowCount(it: Int) {
    binding.landscapeFriendsListView.updateFollowCount(it)
}
