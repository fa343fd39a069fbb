/*
 * Receives an ad request's outcome: its callback with ads, or an error.
 */
package com.norvabex.sspsdk.internal;

public interface AdResultListener {
    void onResult(AdCallback2 adCallback);

    void onError(AdCallback2 adCallback, int retCode, String errMsg);
}
