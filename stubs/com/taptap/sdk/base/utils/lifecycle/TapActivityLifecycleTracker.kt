/*
 * Stand-in for the TapTap SDK base's activity tracker (the SDK core is not served here): follows
 * the app's activities from the SDK start on, knows the top one, and tells listeners when the app
 * comes to the foreground.
 */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object TapActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private val listeners = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()
    private var top: WeakReference<Activity>? = null
    private var started = 0
    private var attached: Application? = null

    /** Follows the activities of the SDK start's application (a test starts the SDK again in a new one). */
    internal fun attach(context: Context) {
        val app = context.applicationContext as? Application ?: return
        if (attached === app) return
        app.registerActivityLifecycleCallbacks(this)
        attached = app
    }

    @JvmStatic
    fun getTopActivity(): Activity? = top?.get()

    @JvmStatic
    fun registerActivityLifecycleCallbacks(callbacks: TapActivityLifecycleCallbacks) {
        listeners.addIfAbsent(callbacks)
    }

    @JvmStatic
    fun unregisterActivityLifecycleCallbacks(callbacks: TapActivityLifecycleCallbacks) {
        listeners.remove(callbacks)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        top = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) listeners.forEach { it.onForeground(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (started > 0) started--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (top?.get() === activity) top = null
    }
}
