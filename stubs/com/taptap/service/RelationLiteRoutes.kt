/*
 * Stand-in for TapTap's servers: the relation lite module's requests (see TapService).
 */
package com.taptap.service

object RelationLiteRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
