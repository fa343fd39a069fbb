/*
 * Two UI helpers. One copies text to the system clipboard under the label TapTap and reports
 * success as a Boolean. The other finds the first fully visible adapter position for whichever
 * layout manager a RecyclerView uses.
 */
package com.taptap.sdk.relation.internal.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 复制文本到剪切板
 */
internal fun copyText2Clipboard(context: Context, text: String?): Boolean {
    try {
        //获取剪贴板管理器：
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText("TapTap", text)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
        return true
    } catch (e: Exception) {
        // Any exception, such as the clipboard service cast failing, is printed and turned into a
        // false result.
        e.printStackTrace()
    }
    return false
}

internal fun RecyclerView.findFirstFullyVisibleItemPosition(): Int {
    val layoutManager = layoutManager ?: return RecyclerView.NO_POSITION
    // GridLayoutManager extends LinearLayoutManager, so both branches make the same call. The
    // trailing elvis only catches a null from the staggered branch.
    return when (layoutManager) {
        is GridLayoutManager -> layoutManager.findFirstCompletelyVisibleItemPosition()
        is LinearLayoutManager -> layoutManager.findFirstCompletelyVisibleItemPosition()
        is StaggeredGridLayoutManager -> layoutManager.findFirstCompletelyVisibleItemPositions(null)
            .filter { it != RecyclerView.NO_POSITION }.minOrNull()
        else -> RecyclerView.NO_POSITION
    } ?: RecyclerView.NO_POSITION
}
