/*
 * Stand-in for the TapTap SDK's service loader (the SDK core is not served here): on first use it
 * registers the @Service classes of the modules that are in the build, looked up by name, and
 * skips those that are not.
 */
package com.taptap.sdk.servicemanager.utils

import com.taptap.sdk.common.services.LogOpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.annotation.Service

object ServiceManagerComponent {
    /** The @Service classes of the SDK's modules. */
    private val serviceClasses = listOf(
        "com.taptap.sdk.relation.internal.RelationServiceImpl",
        "com.taptap.sdk.relation.lite.internal.RelationLiteServiceImpl",
        "com.taptap.sdk.login.internal.LoginServiceImpl",
        "com.taptap.sdk.leaderboard.internal.LeaderboardServiceImpl",
    )

    init {
        ServiceManager.register(LogOpenLogService)
        for (name in serviceClasses) {
            val type = try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                continue
            }
            if (!type.isAnnotationPresent(Service::class.java)) continue
            try {
                val ctor = type.getDeclaredConstructor().apply { isAccessible = true }
                ServiceManager.register(ctor.newInstance())
            } catch (e: ReflectiveOperationException) {
                TapLogger.loge("ServiceManager", "can't create $name", e)
            }
        }
    }
}
