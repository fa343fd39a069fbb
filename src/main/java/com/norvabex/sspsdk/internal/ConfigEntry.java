/*
 * A mutable integer priority, 0 by default, with no other behavior.
 */
package com.norvabex.sspsdk.internal;

public final class ConfigEntry {
    public int priority;
}
