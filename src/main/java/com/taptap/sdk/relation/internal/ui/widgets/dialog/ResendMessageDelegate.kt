/*
 * Provides the content for a confirm-or-cancel dialog shown through CommonDialog: it inflates its
 * layout and, when bound, wires both buttons so each runs the caller's callback and then closes
 * the dialog.
 */
package com.taptap.sdk.relation.internal.ui.widgets.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.taptap.sdk.components.support.dialog.AbstractDelegate
import com.taptap.sdk.components.support.dialog.CommonDialog
import com.taptap.sdk.relation.R

internal class ResendMessageDelegate(
    val onConfirmClick: () -> Unit = {},
    val onCancelClick: () -> Unit = {}
) : AbstractDelegate() {
    override fun onCreateViewHolder(holder: CommonDialog.ViewHolder) {
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater): View {
        // Passing null as the root returns the view unattached, leaving the dialog to place it;
        // the matching lint warning is suppressed above.
        return inflater.inflate(R.layout.dialog_resend_confirm, null)
    }

    override fun onBindHolder(
        dialog: CommonDialog,
        holder: CommonDialog.ViewHolder,
        args: Bundle
    ) {
        holder.getView<View>(R.id.btn_confirm).setOnClickListener {
            onConfirmClick()
            dialog.dismiss()
        }
        holder.getView<View>(R.id.btn_cancel).setOnClickListener {
            onCancelClick()
            dialog.dismiss()
        }
    }

    override fun onViewDestroyed() {
    }

}
