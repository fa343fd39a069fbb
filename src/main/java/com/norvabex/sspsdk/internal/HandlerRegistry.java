/*
 * One process-wide, unsynchronized list of plugin handlers.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;

public abstract class HandlerRegistry {
    public static final ArrayList<PluginHandler> handlers = new ArrayList<>();
}
