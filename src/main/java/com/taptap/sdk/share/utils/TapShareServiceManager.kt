/*
 * Exposes the app id and the browser share URL, both read from the InitializerService that
 * ServiceManager supplies on first use.
 */
package com.taptap.sdk.share.utils

import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.servicemanager.ServiceManager

internal object TapShareServiceManager {

    private val initializerService: InitializerService by lazy {
        ServiceManager.getService(InitializerService::class.java) as InitializerService
    }

    @JvmStatic
    val appId: Int?
        get() = initializerService.appId

    @JvmStatic
    val url: String
        get() = initializerService.getShareUrl("browser")

}
