/*
 * Stand-in for TapTap's servers: the achievement module's requests (see TapService).
 */
package com.taptap.service

object AchievementRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
