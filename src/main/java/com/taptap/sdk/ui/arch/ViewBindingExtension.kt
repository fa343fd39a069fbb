/*
 * Builds a ViewBinding for a Fragment by calling the binding class's static
 * inflate(LayoutInflater) through reflection, and wraps that in the lifecycle-aware delegate via
 * viewBinding().
 */
package com.taptap.sdk.ui.arch

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.Method

fun <V : ViewBinding> Fragment.inflateByReflect(clazz: Class<V>): V {
    val method: Method = clazz.getMethod("inflate", LayoutInflater::class.java)
    // The receiver is null because inflate is static, and the Fragment's own layoutInflater is
    // passed in.
    val invokeStatic: Any = method.invoke(null, layoutInflater)
    return invokeStatic as V
}

@JvmName("inflateByReflectFor")
fun <V : ViewBinding> inflateByReflect(fragment: Fragment, clazz: Class<V>): V =
    fragment.inflateByReflect(clazz)

fun <V : ViewBinding> Class<V>.inflateByReflect(fragment: Fragment): V =
    fragment.inflateByReflect(this)

inline fun <reified V : ViewBinding> Fragment.viewBinding() =
    LifecycleAwareViewBinding { fragment: Fragment ->
        // inflates with the receiver fragment, not the lambda argument
        this.inflateByReflect(V::class.java)
    }
