/*
 * Supplies the content of a long-press message popup by inflating a fixed panel layout. Binding
 * does nothing, so the panel is shown exactly as it is laid out.
 */
package com.taptap.sdk.relation.internal.ui.widgets.popupwindow

import android.view.LayoutInflater
import android.view.View
import com.taptap.sdk.components.support.popupwindow.AbstractDelegate
import com.taptap.sdk.components.support.popupwindow.CommonPopupWindow
import com.taptap.sdk.relation.R

class MessagePopupDelegate : AbstractDelegate() {

	override fun onCreateView(inflater: LayoutInflater): View =
		inflater.inflate(R.layout.usi_message_item_longclick_panel, null)

	override fun onBindHolder(holder: CommonPopupWindow.ViewHolder) {

	}
}
