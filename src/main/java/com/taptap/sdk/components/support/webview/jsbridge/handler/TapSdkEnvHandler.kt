/*
 * Reports the device, SDK and display environment to the page as JSON. On each call it reads Build
 * fields, locale settings, the theme text and the configured screen orientation, and it adds the
 * sharing flag fixed at construction. It then wraps the encoded TapSDKEnvResponse in a successful
 * JS2NativeResponse.
 */
package com.taptap.sdk.components.support.webview.jsbridge.handler

import android.content.Context
import android.os.Build
import android.util.Log
import com.taptap.sdk.components.support.webview.jsbridge.JSHandler
import com.taptap.sdk.components.support.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.support.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.components.support.webview.jsbridge.data.response.TapSDKEnvResponse
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.extensions.getThemeText
import com.taptap.sdk.kit.internal.utils.CommonUtils
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TapSdkEnvHandler(
    override val action: String,
    override val context: Context,
    private val sdkOptions: TapTapSdkOptions,
    private val isSharingEnabled: Boolean
) : JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        // SDK_INT is the numeric API level, while RELEASE above is the user-visible version
        // string.
        val androidSDVersion = Build.VERSION.SDK_INT
        val sdkVersion = "1.0.0"
        // language is the display name of the current locale, such as English (United States) for
        // en_US in an English default locale, whereas locale below is only the language field of
        // the preferred language.
        val language = CommonUtils.getCurrentLocale().displayName
        val locale = TapLocalizeUtil.getPreferredLanguage().language
        val theme = getThemeText()
        val screenOrientation = sdkOptions.screenOrientation

        return TapSDKEnvResponse(
            manufacturer = manufacturer,
            model = model,
            androidVersion = androidVersion,
            androidSDVersion = androidSDVersion,
            sdkVersion = sdkVersion,
            language = language,
            locale = locale,
            theme = theme,
            screenOrientation = screenOrientation,
            isSharingEnabled = isSharingEnabled
        ).let {
            val result = Json.encodeToString(it)
            // The env payload holds no tokens, so unlike the common params it is logged in full.
            Log.i("TapSdkEnvHandler", "env: $result")
            JS2NativeResponse(
                true,
                result
            )
        }
    }
}
