/*
 * Stand-in for the TapTap SDK's start check (the SDK core is not served here): whether the SDK
 * has started, and whether a module's start task ran.
 */
package com.taptap.sdk.initializer.api.check

object TapSdkChecker {
    @Volatile
    private var started = false
    private val modules = mutableSetOf<String>()

    @JvmStatic
    fun checkInitialize(): Boolean = started

    /** True when the module (e.g. "TapRelation") is in the build and its start task ran. */
    @JvmStatic
    fun checkModule(name: String): Boolean = synchronized(modules) { name in modules }

    internal fun onStarted(startedModules: Collection<String>) {
        synchronized(modules) {
            modules.clear()
            modules.addAll(startedModules)
        }
        started = true
    }
}
