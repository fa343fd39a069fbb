/*
 * Fetches the login service lazily and uses it to check whether someone is signed in and whether
 * given ids belong to the current account.
 */
package com.taptap.sdk.profile.internal.utils

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager

internal object LoginHelper {
    val loginService: LoginService? by
        lazy {
            ServiceManager.getService(LoginService::class.java)
        }

    val isLogin: Boolean
        get() = loginService?.getCurrentTapAccount() != null

    fun isPlayerSelf(openId: String = "", unionId: String = ""): Boolean {
        // If both ids are empty the result is false; otherwise either id matching the current
        // account is enough, and a missing service or account gives false.
        return if (openId.isEmpty() && unionId.isEmpty()) {
            false
        } else {
            openId == loginService?.getCurrentTapAccount()?.openId ||
                unionId == loginService?.getCurrentTapAccount()?.unionId
        }
    }
}
