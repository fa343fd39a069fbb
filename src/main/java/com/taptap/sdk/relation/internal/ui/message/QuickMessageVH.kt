/*
 * Holds the text view and LinearLayout container of a quick-message row, looked up once so
 * QuickMessageAdapter can restyle both on every bind.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.relation.R

internal class QuickMessageVH(
    view: View
) : RecyclerView.ViewHolder(view) {
    val messageText: TextView = view.requireViewById(R.id.quick_message_text)
    val container: LinearLayout = view.requireViewById(R.id.quick_message_container)
}
