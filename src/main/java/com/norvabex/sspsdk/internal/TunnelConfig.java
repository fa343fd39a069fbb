/*
 * Holds one static default URL, null until assigned.
 */
package com.norvabex.sspsdk.internal;

public abstract class TunnelConfig {
    public static String defaultUrl;
}
