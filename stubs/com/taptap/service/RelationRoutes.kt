/*
 * Stand-in for TapTap's servers: the relation module's requests (see TapService).
 */
package com.taptap.service

object RelationRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
