/*
 * Builds a fresh InputMoreActionFragment on every call, as a no-argument function object.
 */
package com.taptap.sdk.relation.internal.ui.portrait.chat

import com.taptap.sdk.relation.internal.ui.input.InputMoreActionFragment

/**
 * 更多操作面板工厂
 */
private object MoreActionFragmentFactory : () -> InputMoreActionFragment {
    override fun invoke(): InputMoreActionFragment {
        return InputMoreActionFragment()
    }
}
