/*
 * Supplies the body of a CommonDialogFragment: it inflates the view, may prepare the holder, binds
 * it with the dialog's extras and hears when the view goes.
 */
package com.taptap.sdk.components.support.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

abstract class AbstractDelegate {
    open fun onCreateViewHolder(holder: CommonDialog.ViewHolder) {
    }

    abstract fun onCreateView(inflater: LayoutInflater): View

    abstract fun onBindHolder(dialog: CommonDialog, holder: CommonDialog.ViewHolder, args: Bundle)

    open fun onViewDestroyed() {
    }
}
