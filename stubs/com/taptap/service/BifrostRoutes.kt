/*
 * Stand-in for TapTap's servers: the bifrost module's requests (see TapService).
 */
package com.taptap.service

object BifrostRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
