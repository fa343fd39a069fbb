/*
 * Stand-in for TapTap's servers: the cloud save module's requests (see TapService).
 */
package com.taptap.service

object CloudSaveRoutes : ServiceRoutes {
    override fun install(service: TapService) {
    }
}
