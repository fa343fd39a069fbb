/*
 * Stand-in for TapTap's sign-in SDK, which can't be had here. loginWithScopes shows a plain sign-in
 * screen (a dialog) on the given activity, where the player enters a name and signs in or cancels.
 * Sign-in makes an account from the name and keeps it (in the SDK's preferences, so it outlives a restart), tells the
 * registered TapTapLoginCallbacks, and signs the SDK's authorized requests with the account's MAC
 * token (TapHttp.authorization). With no sign-in server, the token's key id names the player, so
 * that the TapTap service stand-in tells who sent a request (TapService.user).
 */
package com.taptap.sdk.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.Base64
import android.widget.EditText
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapHttpAuthorization
import com.taptap.sdk.kit.internal.json.TapJson
import java.net.URI
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object TapTapLogin {
    private const val PREFS = "tap_login"
    private const val KEY_ACCOUNT = "account"
    private const val BASE64_FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

    private val random = SecureRandom()
    private val loginCallbacks = mutableListOf<TapTapLoginCallback>()

    @Volatile
    private var account: PrivateTapSdkAccount? = null

    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        activity.runOnUiThread {
            val nameInput = EditText(activity).apply {
                hint = "昵称"
                setSingleLine()
            }
            AlertDialog.Builder(activity)
                .setTitle("TapTap 登录")
                .setView(nameInput)
                .setCancelable(false)
                .setPositiveButton("登录") { _, _ ->
                    val name = nameInput.text.toString().trim()
                    if (name.isEmpty()) {
                        callback.onFail(TapTapException("请输入昵称"))
                    } else {
                        callback.onSuccess(signIn(name, scopes.toSet()))
                    }
                }
                .setNegativeButton("取消") { _, _ -> callback.onCancel() }
                .show()
        }
    }

    /** The signed-in player's account, or null before a sign-in (or before the SDK starts). */
    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = account

    internal fun registerLoginCallback(callback: TapTapLoginCallback) {
        synchronized(loginCallbacks) { loginCallbacks.add(callback) }
    }

    /** Takes up the account that a sign-in kept (at SDK start). */
    internal fun restore() {
        val stored = prefs().getString(KEY_ACCOUNT, null) ?: return
        use(TapJson.json.decodeFromString(PrivateTapSdkAccount.serializer(), stored))
    }

    /** The same name gives the same player: the open id per game (client), the union id across games. */
    private fun signIn(name: String, scopes: Set<String>): PrivateTapSdkAccount {
        val openId = idOf("open:${TapTapKit.sdkOptions.clientId}:$name")
        val unionId = idOf("union:$name")
        val kid = Base64.encodeToString("$openId:$unionId:$name".toByteArray(), BASE64_FLAGS)
        val macKey = ByteArray(20).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        val signedIn = PrivateTapSdkAccount(openId, unionId, AccessToken(kid, macKey, scopes))
        prefs().edit()
            .putString(KEY_ACCOUNT, TapJson.json.encodeToString(PrivateTapSdkAccount.serializer(), signedIn))
            .apply()
        use(signedIn)
        synchronized(loginCallbacks) { loginCallbacks.toList() }
            .forEach { it.onLoginStatusChange(TapTapLoginCallback.STATUS_LOGGED_IN) }
        return signedIn
    }

    private fun prefs() = TapTapKit.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun idOf(text: String): String = UUID.nameUUIDFromBytes(text.toByteArray()).toString().replace("-", "")

    private fun use(signedIn: PrivateTapSdkAccount) {
        account = signedIn
        TapHttp.authorization = TapHttpAuthorization { method, url -> macAuthorization(signedIn.sdkToken, method, url) }
    }

    /** A MAC Authorization header: the key id, and the request's time, nonce, method, path and host signed with the key. */
    private fun macAuthorization(token: AccessToken, method: String, url: String): String {
        val uri = URI(url)
        val ts = System.currentTimeMillis() / 1000
        val nonce = random.nextInt(Int.MAX_VALUE).toString()
        val port = if (uri.port >= 0) uri.port else if (uri.scheme == "https") 443 else 80
        val path = uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
        val text = "$ts\n$nonce\n$method\n$path\n${uri.host}\n$port\n\n"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(token.macKey.toByteArray(), "HmacSHA1")) }
        val signature = Base64.encodeToString(mac.doFinal(text.toByteArray()), Base64.NO_WRAP)
        return "MAC id=\"${token.kid}\",ts=\"$ts\",nonce=\"$nonce\",mac=\"$signature\""
    }
}
