/*
 * Holds the AdLoadFinisher it was built with and has no behavior.
 */
package com.norvabex.sspsdk.internal;

public final class CompletionCallback {
    public final AdLoadFinisher env;

    public CompletionCallback(AdLoadFinisher env) {
        this.env = env;
    }
}
