/*
 * Stand-in for the TapTap SDK's start-task mark (the SDK core is not served here): the task runs
 * at SDK start after the tasks it names (by class name).
 */
package com.taptap.sdk.startup.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Initialize(vararg val dependsOn: String)
