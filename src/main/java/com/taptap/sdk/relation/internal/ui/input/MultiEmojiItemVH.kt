/*
 * Holds the image view of one multi-emoji item, looked up once from the inflated item layout when
 * the holder is created.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

internal class MultiEmojiItemVH(view: View) : RecyclerView.ViewHolder(view) {
	val multiEmojiImage = view.requireViewById<ImageView>(R.id.multi_emoji_image)
}
