/*
 * An immutable holder for one Wrapper reference, set in the constructor.
 */
package com.norvabex.sspsdk.internal;

public final class WrapperHolder {
    public final Wrapper wrapper;

    public WrapperHolder(Wrapper wrapper) {
        this.wrapper = wrapper;
    }
}
