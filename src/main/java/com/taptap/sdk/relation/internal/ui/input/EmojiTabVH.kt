/*
 * Holds the icon view of one emoji tab, looked up once at creation so binding avoids repeated
 * lookups.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.relation.R

internal class EmojiTabVH(view: View) : RecyclerView.ViewHolder(view) {
    // 表情 Tab 图标
    val tabImage: ImageView = view.requireViewById(R.id.emoji_tab_image)
}
