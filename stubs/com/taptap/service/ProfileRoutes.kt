/*
 * Stand-in for TapTap's servers: the profile module's requests (see TapService).
 */
package com.taptap.service

object ProfileRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
