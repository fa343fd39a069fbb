/*
 * Stand-in for TapTap's sign-in SDK, which can't be had here: the sign-in service that
 * ServiceManager hands to the other modules (Kotlin reads getCurrentTapAccount() also as the
 * property currentTapAccount).
 */
package com.taptap.sdk.login.api;

import androidx.annotation.Nullable;

import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLoginCallback;

public interface LoginService {
    /** The signed-in player's account, or null. */
    @Nullable
    TapTapAccount getCurrentTapAccount();

    void registerTapLoginCallback(TapTapLoginCallback callback);
}
