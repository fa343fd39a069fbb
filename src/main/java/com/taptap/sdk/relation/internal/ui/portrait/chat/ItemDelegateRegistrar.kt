/*
 * Registers three popup row types on the given adapter. Each model class (Toggle, Hint, Text) is
 * paired with the delegate that renders it, and fresh delegate instances are created on every
 * invocation.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.drakeet.multitype.MultiTypeAdapter
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.HintItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.TextItemDelegate
import com.taptap.sdk.relation.internal.ui.widgets.popupwindow.ToggleItemDelegate

private object ItemDelegateRegistrar : (MultiTypeAdapter) -> Unit {
    override fun invoke(adapter: MultiTypeAdapter) {
        adapter.register(ToggleItemDelegate.Toggle::class.java, ToggleItemDelegate())
        adapter.register(HintItemDelegate.Hint::class.java, HintItemDelegate())
        adapter.register(TextItemDelegate.Text::class.java, TextItemDelegate())
    }
}

internal fun listItemDelegateUse(): (MultiTypeAdapter) -> Unit = ItemDelegateRegistrar
