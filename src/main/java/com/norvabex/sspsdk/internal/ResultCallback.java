/*
 * Outcome of an async operation: a result object, or a code and message.
 */
package com.norvabex.sspsdk.internal;

public interface ResultCallback {
    void onSuccess(Object result);

    void onError(int retCode, String errMsg);
}
