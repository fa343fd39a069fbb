/*
 * The SDK's settings from the host: its custom device-id overrides, host id, GDPR mode and
 * whether the ad badge shows the ad source's logo.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.QyCustomMade;

public abstract class DeviceInfo2 {
    public static QyCustomMade customMade;
    public static String hostId;
    public static String cachedQyid;
    public static boolean gdprEnabled;
    public static boolean plainBadge = true;

    public static boolean isCustomized() {
        return customMade != null;
    }

    /** Whether the ad badge goes without the ad source's logo unless the ad asks for it. */
    public static boolean isSupported() {
        return plainBadge;
    }
}
