/*
 * A host-registered handler that can open an ad's target inside the host (a plugin page).
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;

public abstract class PluginHandler {
    public final Config config = new Config();

    public abstract boolean launch(Context context, String target, String params);

    public static final class Config {
        /** The host ids this handler serves; empty serves any. */
        public final Collection<String> supportedHosts = new HashSet<>();
    }
}
