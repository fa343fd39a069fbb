package com.norvabex.sspsdk.internal;

public abstract class InstallReportConfig {
    /** "1" when the server wants install reports of every download. */
    public static String installReportSwitch;
}
