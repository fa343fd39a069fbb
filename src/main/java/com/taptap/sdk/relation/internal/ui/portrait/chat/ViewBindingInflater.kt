/*
 * Supplies the chat fragment's view binding through a function object that inflates
 * FragmentPortraitChatBinding by reflection.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.taptap.sdk.relation.databinding.FragmentPortraitChatBinding
import com.taptap.sdk.ui.arch.inflateByReflect

internal class ViewBindingInflater(private val owner: Fragment) :
    Function1<Fragment, ViewBinding> {

    override fun invoke(fragment: Fragment): ViewBinding {
        // Inflates against owner; the fragment argument is ignored.
        return owner.inflateByReflect(FragmentPortraitChatBinding::class.java)
    }
}
