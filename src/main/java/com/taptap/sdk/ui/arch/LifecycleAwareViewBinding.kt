/*
 * Provides a Fragment property delegate that builds a view binding on first read, caches it, and
 * drops it when the Fragment's view lifecycle sends ON_DESTROY. Reads work only while the view
 * lifecycle is not DESTROYED, because the delegate checks and observes viewLifecycleOwner.
 */
package com.taptap.sdk.ui.arch

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * auto destroy when onDestroy invoke
 */
class LifecycleAwareViewBinding<in F : Fragment, out V : ViewBinding>(
    private val viewBindingFactory: (F) -> V
) : ReadOnlyProperty<F, V>, LifecycleEventObserver {

    /**
     * Cached binding; null before the first read and again after the view is destroyed.
     */
    private var viewBinding: V? = null

    override fun getValue(thisRef: F, property: KProperty<*>): V =
        viewBinding ?: when (thisRef.viewLifecycleOwner.lifecycle.currentState) {
            Lifecycle.State.DESTROYED -> {
                viewBinding = null
                throw IllegalStateException("should not attempt to get bindings when Fragment views are destroyed.")
            }
            else -> {
                // Registers before building so that ON_DESTROY clears this cache, and a later view
                // then gets a fresh binding.
                thisRef.viewLifecycleOwner.lifecycle.addObserver(this)
                viewBindingFactory(thisRef).also { viewBinding = it }
            }
        }!!

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                viewBinding = null
                source.lifecycle.removeObserver(this)
            }
            else -> { /* nothing */
            }
        }
    }
}
