/*
 * Holds the single_emoji_title TextView, looked up once from the inflated item layout when the
 * holder is created.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

internal class SingleEmojiTitleVH(view: View) : RecyclerView.ViewHolder(view) {
	val singleEmojiTitle = view.requireViewById<TextView>(R.id.single_emoji_title)
}
