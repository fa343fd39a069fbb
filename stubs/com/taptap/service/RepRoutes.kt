/*
 * Stand-in for TapTap's servers: the rep module's requests (see TapService).
 */
package com.taptap.service

object RepRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
