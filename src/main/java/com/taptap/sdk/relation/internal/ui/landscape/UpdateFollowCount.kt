/*
 * Forwards the given follow count unchanged to the friends-list view.
 */
package com.taptap.sdk.relation.internal.ui.landscape

private fun LandscapeMessengerFragment.updateFollowCount(it: Long) {
    binding.landscapeFriendsListView.updateFollowCount(it)
}
