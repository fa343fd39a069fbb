/*
 * Stand-in for TapTap's sign-in SDK, which can't be had here: the LoginService that ServiceManager
 * hands out, over TapTapLogin's state.
 */
package com.taptap.sdk.login.internal

import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.annotation.Service

@Service
internal class LoginServiceImpl : LoginService {
    override fun getCurrentTapAccount(): TapTapAccount? = TapTapLogin.getCurrentTapAccount()

    override fun registerTapLoginCallback(callback: TapTapLoginCallback) {
        TapTapLogin.registerLoginCallback(callback)
    }
}
