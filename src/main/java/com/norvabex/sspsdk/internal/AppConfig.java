/*
 * The host app's ids at partner platforms, as delivered with an ad.
 */
package com.norvabex.sspsdk.internal;

public final class AppConfig {
    public String wxAppId;
}
