/*
 * Told which quick message was tapped in the quick-message row, and its position there.
 */
package com.taptap.sdk.relation.internal.ui.message

import com.taptap.sdk.relation.internal.model.QuickMessage

interface OnQuickMessageItemClickListener {
    fun onQuickMessageClick(quickMessage: QuickMessage, position: Int)
}
