package com.taptap.sdk

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import com.taptap.sdk.initializer.api.TapSdkLauncher
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.service.TapService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The SDK started on the TapTap service stand-in for the game CLIENT_ID, on a new activity. */
class SignedInSdk {
    val baseUrl: String = TapService.start(CLIENT_ID)

    init {
        TapSdkLauncher.start(RuntimeEnvironment.getApplication(), TapTapSdkOptions(CLIENT_ID, "token", RegionType.CN, baseUrl))
    }

    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Signs the player of this name in, through the sign-in screen. */
    fun signIn(name: String): TapTapAccount {
        TapTapLogin.loginWithScopes(activity, arrayOf("public_profile"), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) {}

            override fun onFail(exception: TapTapException) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return TapTapLogin.getCurrentTapAccount()!!
    }

    companion object {
        const val CLIENT_ID = "facades-game"

        /** Runs the main looper until check gives a value (the SDK answers there), for up to 20 s. */
        fun <T> awaitMain(check: () -> T?): T {
            val end = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                check()?.let { return it }
                Thread.sleep(20)
            }
            throw AssertionError("no answer in 20 s")
        }
    }
}
