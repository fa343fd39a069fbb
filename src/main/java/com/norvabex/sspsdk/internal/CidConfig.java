package com.norvabex.sspsdk.internal;

public final class CidConfig {
    public String id;
    /** The channel's floor price. */
    public double value;
}
