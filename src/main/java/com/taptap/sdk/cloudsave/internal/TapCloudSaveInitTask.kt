/*
 * Runs at SDK startup once the login task has finished. It records an init tracking event, loads
 * the native cloud save library, and builds a JSON config from the SDK options, a cache directory,
 * the device id and the current account's token. It then passes that config to
 * TapCloudSaveRemote.initialize. A negative result is reported through
 * TapCloudSaveInternal.notifyResult, and onInit runs either way. The JSON is assembled by string
 * templating, so string values pass through escapeJsonString.
 */
package com.taptap.sdk.cloudsave.internal

import android.content.Context
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask
import java.io.File

@Initialize(dependsOn = ["com.taptap.sdk.login.LoginInitializeTask"])
class TapCloudSaveInitTask : InitializeTask {
    private val loginService by lazy {
        // Referencing the object forces its initializer to run before getService is called.
        ServiceManagerComponent
        // This is null if no LoginService is registered, and every use goes through a safe call.
        ServiceManager.getService(LoginService::class.java) as LoginService?
    }

    private fun buildSafeJsonConfig(): String {
        val tapTapKit = TapTapKit
        val dataDir = File(tapTapKit.context.cacheDir, "cloudsave").absolutePath
        // Backslashes become forward slashes before escaping, so a\b is written as a/b, not a\\b.
        val safeDataDir = dataDir.replace("\\", "/")
        // kid and key are null without a logged-in account and are then written as the JSON
        // literal null, unquoted.
        val kid = loginService?.currentTapAccount?.sdkToken?.kid
        val key = loginService?.currentTapAccount?.sdkToken?.macKey

        val region = if (tapTapKit.isRND()) 2 else 0

        return """
        {
            "region": $region,
            "log_to_console": 1,
            "log_level": 3,
            "data_dir": "${escapeJsonString(safeDataDir)}",
            "client_id": "${escapeJsonString(tapTapKit.sdkOptions.clientId)}",
            "client_token": "${escapeJsonString(tapTapKit.sdkOptions.clientToken)}",
            "ua": "${escapeJsonString(PlatformXUA.getTrackUA())}",
            "lang": "${escapeJsonString(tapTapKit.sdkOptions.preferredLanguage.language)}",
            "platform": "Android",
            "device_id": "${TapIdentifierUtil.getDeviceId(tapTapKit.context)}",
            "sdk_artifact": "Android",
            "sdk_module_ver": "${escapeJsonString("4.9.1")}",
            "sdk_token": {
                "kid": ${if (kid != null) "\"${escapeJsonString(kid)}\"" else "null"},
                "key": ${if (key != null) "\"${escapeJsonString(key)}\"" else "null"}
            }
        }
        """.trimIndent()
    }

    /**
     * Backslashes must be replaced first; otherwise the backslashes added for quotes would be
     * doubled again, turning a"b into a\\"b instead of a\"b.
     */
    private fun escapeJsonString(str: String): String {
        return str.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
            .replace("\b", "\\b")
            .replace("\u000C", "\\f")
    }


    private fun initCloudSave() {
        val jsonStr = buildSafeJsonConfig()
        // The config carries the client token and the session mac key, so its content is not logged
        logInfo("cloud save init config prepared")
        val result = TapCloudSaveRemote.initialize(jsonStr)
        // Only negative results are reported, and the result is logged in every case.
        if (result < 0) {
            TapCloudSaveInternal.notifyResult(300002)
        }
        logInfo("cloud save init result: $result")
    }

    private fun loadNativeLibrary() {
        // runCatching also catches an UnsatisfiedLinkError, so a missing library is only logged
        // and initialization still proceeds.
        runCatching {
            System.loadLibrary("cloudsave_sdk")
        }.onFailure {
            logError("loadNativeLibrary error", it)
        }
    }

    override fun execute(context: Context, options: TapTapSdkOptions) {
        CloudSaveTracker.trackInit()
        loadNativeLibrary()
        initCloudSave()
        TapCloudSaveInternal.onInit()

    }
}
