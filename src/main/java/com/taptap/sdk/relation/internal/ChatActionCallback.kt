/*
 * The actions of the landscape chat view that its host carries out.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.relation.internal.model.QuickMessage

interface ChatActionCallback {
    fun onClickQuickMessage(quickMessage: QuickMessage, idx: Int)

    fun onNoticeCheckChanged(checked: Boolean)

    fun onUnfollowClick()
}
