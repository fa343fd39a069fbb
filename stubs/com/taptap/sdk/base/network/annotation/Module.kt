/*
 * Stand-in for the TapTap SDK base's API mark (the SDK core is not served here): the module and
 * version that a Retrofit interface belongs to.
 */
package com.taptap.sdk.base.network.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Module(val name: String, val version: String)
