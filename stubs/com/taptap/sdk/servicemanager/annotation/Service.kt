/*
 * Stand-in for the TapTap SDK's service mark (the SDK core is not served here): a class that
 * ServiceManager hands out for each interface it implements.
 */
package com.taptap.sdk.servicemanager.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service
