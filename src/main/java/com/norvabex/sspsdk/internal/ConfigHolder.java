/*
 * Holds one AdSession, fixed at construction, so it can be passed around.
 */
package com.norvabex.sspsdk.internal;

public final class ConfigHolder {
    public final AdSession config;

    public ConfigHolder(AdSession config) {
        this.config = config;
    }
}
