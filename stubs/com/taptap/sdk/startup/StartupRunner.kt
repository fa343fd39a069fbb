/*
 * Stand-in for the TapTap SDK's start-task runner (the SDK core is not served here): runs the
 * @Initialize tasks that are on the class path, each after the tasks its dependsOn names. A
 * dependency that is not in the build is passed over.
 */
package com.taptap.sdk.startup

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

internal object StartupRunner {
    /**
     * Loads the named task classes that exist, orders them by dependsOn (otherwise in the given
     * order), runs each, and returns the names of the tasks that ran.
     */
    fun run(context: Context, options: TapTapSdkOptions, taskClasses: List<String>): List<String> {
        val tasks = LinkedHashMap<String, Class<*>>()
        for (name in taskClasses) {
            val type = try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                continue
            }
            if (InitializeTask::class.java.isAssignableFrom(type)) tasks[name] = type
        }
        val ordered = ArrayList<String>()
        val visiting = HashSet<String>()
        fun visit(name: String) {
            if (name in ordered || name !in tasks || !visiting.add(name)) return
            tasks.getValue(name).getAnnotation(Initialize::class.java)?.dependsOn?.forEach { visit(it) }
            ordered.add(name)
        }
        tasks.keys.forEach { visit(it) }
        val ran = ArrayList<String>()
        for (name in ordered) {
            try {
                val type = tasks.getValue(name)
                // A Kotlin object is its INSTANCE; a class gets a new one.
                val task = type.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == type }?.get(null)
                    ?: type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                (task as InitializeTask).execute(context, options)
                ran.add(name)
            } catch (e: Exception) {
                TapLogger.loge("TapStartup", "$name failed", e)
            }
        }
        return ran
    }
}
