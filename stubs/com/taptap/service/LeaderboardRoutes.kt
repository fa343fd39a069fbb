/*
 * Stand-in for TapTap's servers: the leaderboard module's requests (see TapService).
 */
package com.taptap.service

object LeaderboardRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
