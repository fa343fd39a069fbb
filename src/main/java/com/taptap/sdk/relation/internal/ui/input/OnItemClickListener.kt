/*
 * Told which tile of the input dialog's more-action panel (camera, gallery) was tapped.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.view.View
import com.taptap.sdk.relation.internal.model.AddWidgetItem

internal interface OnItemClickListener {
    fun onItemClick(view: View, item: AddWidgetItem)
}
