/*
 * Holds a single untyped AtomicReference shared process-wide through a static field.
 */
package com.norvabex.sspsdk.internal;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ReferenceHolder {
    public static final AtomicReference ref = new AtomicReference();
}
