/*
 * A dialog as its delegate sees it: something to dismiss, and a holder that caches the body's child
 * views by id.
 */
package com.taptap.sdk.components.support.dialog

import android.util.SparseArray
import android.view.View

interface CommonDialog {
    fun dismiss()

    class ViewHolder(val containerView: View) {
        private val viewArray = SparseArray<View>()

        @Suppress("UNCHECKED_CAST")
        fun <T> getView(id: Int): T {
            if (viewArray[id] == null) {
                viewArray.put(id, containerView.findViewById<View>(id))
            }
            return viewArray[id] as T
        }
    }
}
