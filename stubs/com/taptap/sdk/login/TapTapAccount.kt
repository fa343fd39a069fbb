/*
 * Stand-in for TapTap's sign-in SDK, which can't be had here: the signed-in player's account and its
 * token, as TapTapLogin makes them from the name entered on its sign-in screen.
 */
package com.taptap.sdk.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

interface TapTapAccount {
    val openId: String
    val unionId: String
    val sdkToken: AccessToken?
}

/** A MAC token: its key id and key, and the scopes the player granted. */
@Serializable
class AccessToken(
    val kid: String,
    @SerialName("mac_key") val macKey: String,
    val scopes: Set<String> = emptySet(),
)

/** The account a sign-in gives; the stand-in's sign-in issues one token, used as both. */
@Serializable
class PrivateTapSdkAccount(
    @SerialName("open_id") override val openId: String,
    @SerialName("union_id") override val unionId: String,
    @SerialName("sdk_token") override val sdkToken: AccessToken,
) : TapTapAccount {
    val accessToken: AccessToken get() = sdkToken
}
