/*
 * Stand-in for TapTap's servers: the moment module's requests (see TapService).
 */
package com.taptap.service

object MomentRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
