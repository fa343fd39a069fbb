/*
 * Holds a single value of any type in one public, mutable field.
 */
package com.norvabex.sspsdk.internal;

public final class Wrapper {
    public Object value;
}
