/*
 * Builds a PopupWindow whose content comes from an AbstractDelegate. The Builder collects width,
 * height and the delegate into an immutable Params copy. The constructor unpacks it and runs
 * initialize once. initialize inflates the delegate's view, wraps it in a ViewHolder, and lets the
 * delegate set up the holder. It then applies size and touch settings and asks the delegate to
 * bind. The ViewHolder caches child views by id, so repeated lookups skip findViewById.
 */
package com.taptap.sdk.components.support.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

/**
 * 窗口存在的意义是傻瓜化的PopupWindow，省略步骤，更方便。上层的视图实现，外层的视图生命周期统一管理
 */
class CommonPopupWindow private constructor(
    private val context: Context,
    private val delegate: AbstractDelegate,
    private val windowHeight: Int?,
    private val windowWidth: Int?,
    private val outsideTouchable: Boolean = true,
    private val touchable: Boolean = true,
    private val focusable: Boolean = true,
) : PopupWindow() {

    constructor (builder: Builder) : this(
        builder.context ?: throw IllegalStateException("Required value was null."),
        builder.params.delegate ?: throw IllegalStateException("Required value was null."),
        builder.params.height,
        builder.params.width,
        builder.params.outsideTouchable,
        builder.params.touchable,
        builder.params.focusable
    ) {
        initialize()
    }

    data class Params(
        val view: View? = null,
        val width: Int? = null,
        val height: Int? = null,
        val outsideTouchable: Boolean = true,
        val touchable: Boolean = true,
        val focusable: Boolean = true,
        val delegate: AbstractDelegate? = null
    )

    class Builder(internal val context: Context) {
        /**
         * Each setter replaces params with a copy, so outsideTouchable, touchable and focusable
         * keep their default of true.
         */
        internal var params = Params()
        fun setDelegate(delegate: AbstractDelegate) = apply {
            params = params.copy(delegate = delegate)
        }

        fun setWidth(width: Int) = apply {
            params = params.copy(width = width)
        }

        fun setHeight(height: Int) = apply {
            params = params.copy(height = height)
        }

        fun build() = CommonPopupWindow(this)
    }

    class ViewHolder(val containerView: View) {
        fun context(): Context {
            return containerView.context
        }

        private val viewArray = SparseArray<View>()

        /**
         * The cast is unchecked, so a wrong type fails only where the result is used as that type,
         * such as in setText.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> getView(id: Int): T {
            if (viewArray[id] == null) {
                viewArray.put(id, containerView.findViewById<View>(id))
            }
            return viewArray[id] as T
        }

        fun setText(id: Int, text: CharSequence) {
            getView<TextView>(id).text = text
        }

        fun setImageResource(id: Int, resId: Int) {
            getView<ImageView>(id).setImageResource(resId)
        }

        /**
         * The predicate is evaluated once per call, and false hides the view with GONE, so it also
         * gives up its layout space.
         */
        fun visible(id: Int, predicate: () -> Boolean) {
            getView<View>(id).visibility = if (predicate()) View.VISIBLE else View.GONE
        }
    }

    private fun initialize() {
        val view = delegate.onCreateView(LayoutInflater.from(context))
        val holder = ViewHolder(view)
        delegate.onCreateHolder(holder)
        contentView = holder.containerView
        // Width and height are set only when they were given; otherwise the window's current size
        // is left as it is.
        windowWidth?.let { setWidth(it) }
        windowHeight?.let { setHeight(it) }
        setOutsideTouchable(outsideTouchable)
        // The background is a fully transparent color, so only the delegate's view shows.
        setBackgroundDrawable(ColorDrawable(0))
        setFocusable(focusable)
        setTouchable(touchable)
        // Binding runs last, after the content view and window flags are in place.
        delegate.onBindHolder(holder)
    }
}
