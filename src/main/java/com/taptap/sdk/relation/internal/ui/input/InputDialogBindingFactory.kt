/*
 * Supplies the input dialog's view binding by reflective inflation. The fragment passed to invoke
 * is ignored, and the owner given at construction is always used.
 */
package com.taptap.sdk.relation.internal.ui.input

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.databinding.FragmentInputDialogBinding
import com.taptap.sdk.ui.arch.inflateByReflect

internal class InputDialogBindingFactory(private val owner: Fragment) :
    (Fragment) -> ViewBinding {

    override fun invoke(fragment: Fragment): ViewBinding {
        return inflateByReflect(owner, FragmentInputDialogBinding::class.java)
    }
}
