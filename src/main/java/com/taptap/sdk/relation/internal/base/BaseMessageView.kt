/*
 * Base FrameLayout for message views that inflates the subclass's layout into itself during
 * construction. Because getLayoutRes is called before subclass properties are initialized, it must
 * not depend on them.
 */
package com.taptap.sdk.relation.internal.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.taptap.sdk.relation.internal.model.MessageItem

abstract class BaseMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        View.inflate(context, getLayoutRes(), this)
    }

    abstract fun bindData(item: MessageItem, position: Int)
    abstract fun getLayoutRes(): Int
}
