/*
 * Holds a single shared EmptyConfig, created once when the class is initialized.
 */
package com.norvabex.sspsdk.internal;

public abstract class Defaults {
    public static final EmptyConfig DEFAULT = new EmptyConfig();
}
