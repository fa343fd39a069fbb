/*
 * The androidx twin of components.support's CommonDialogFragment: an androidx DialogFragment whose
 * body comes from the same AbstractDelegate and CommonDialog (components.support.dialog). The
 * Builder collects the fragment manager, the delegate, string extras (the delegate's args) and the
 * window size; show adds the dialog to that manager. A recreated dialog has no delegate and closes.
 */
package com.taptap.sdk.components.androidx.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.taptap.sdk.components.support.dialog.AbstractDelegate
import com.taptap.sdk.components.support.dialog.CommonDialog

/**
 * The Builder writes the delegate, target manager and window size straight into private fields of
 * a new fragment, and only the string extras go through arguments, which Fragment keeps across
 * recreation. The lifecycle then runs in order: onCreate closes a dialog that has no delegate,
 * onCreateView lets the delegate inflate and wraps the view in a holder, onViewCreated binds that
 * holder with the extras, onStart sizes the window, and onDestroyView tells the delegate and drops
 * the holder.
 */
class CommonDialogFragment : DialogFragment(), CommonDialog {
    /**
     * Set only by Builder.build and not saved, so it is null in a fragment the system recreates.
     */
    private var delegate: AbstractDelegate? = null
    private var targetManager: FragmentManager? = null
    private var windowWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    private var windowHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Non-null only from onCreateView to onDestroyView; when onCreateView returns no view it stays
     * null and onViewCreated binds nothing.
     */
    private var holder: CommonDialog.ViewHolder? = null

    class Builder(private val fragmentManager: FragmentManager?) {
        private var delegate: AbstractDelegate? = null
        private val extras = Bundle()
        private var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT

        fun setDelegate(delegate: AbstractDelegate) = apply { this.delegate = delegate }

        fun putExtras(key: String, value: String) = apply { extras.putString(key, value) }

        fun setWidth(width: Int) = apply { this.width = width }

        fun setHeight(height: Int) = apply { this.height = height }

        fun build(): CommonDialogFragment = CommonDialogFragment().also {
            it.delegate = delegate
            it.targetManager = fragmentManager
            it.windowWidth = width
            it.windowHeight = height
            // The extras are copied into a new Bundle, so later putExtras calls on the same
            // Builder do not change a dialog already built.
            it.arguments = Bundle(extras)
        }
    }

    /** Does nothing without a fragment manager. */
    fun show() {
        targetManager?.let { show(it, TAG) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dismissAllowingStateLoss does not throw when the host's state is already saved, which a
        // plain dismiss may do.
        if (delegate == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no delegate there is no content view; onCreate has already started dismissing this
        // fragment.
        val delegate = delegate ?: return null
        return delegate.onCreateView(inflater).also {
            // onCreateViewHolder runs before onViewCreated, so the delegate can prepare the holder
            // before it is bound.
            holder = CommonDialog.ViewHolder(it).apply { delegate.onCreateViewHolder(this) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle becomes an empty one, so the delegate always gets a non-null
        // Bundle.
        holder?.let { delegate?.onBindHolder(this, it, arguments ?: Bundle()) }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The dialog window exists by onStart, and a transparent background leaves the body's
            // own shape and corners visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(windowWidth, windowHeight)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The delegate hears this after the framework has torn down the view; clearing holder then
        // drops the cached child views of that view.
        delegate?.onViewDestroyed()
        holder = null
    }

    companion object {
        private const val TAG = "CommonDialogFragment"
    }
}
