/*
 * Reads the device's identifiers where the platform lets the app.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public abstract class DeviceIdentifiers {
    public static String getAndroidId(Context context) {
        // Any exception while reading the setting gives "" instead of propagating.
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        // Catching Throwable also covers a missing permission and platforms without getImei;
        // those, like a missing TelephonyManager, yield "".
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? "" : telephony.getImei();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        // Always returns an empty string; the context is not read.
        return "";
    }
}
