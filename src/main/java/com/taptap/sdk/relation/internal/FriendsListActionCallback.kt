/*
 * The actions of the landscape friends list view that its host carries out.
 */
package com.taptap.sdk.relation.internal

interface FriendsListActionCallback {
    fun onApplyListClick()

    fun onNotificationCheckChanged(checked: Boolean)
}
