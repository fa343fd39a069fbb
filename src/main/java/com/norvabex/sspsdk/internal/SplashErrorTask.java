/*
 * Runnable that passes a stored error code with an empty message to the splash listener's
 * callback; any exception the callback throws is logged and not rethrown.
 */
package com.norvabex.sspsdk.internal;

public final class SplashErrorTask implements Runnable {

    public final SplashListener listener;
    public final int errorCode;

    public SplashErrorTask(SplashListener splashListener, int errorCode) {
        this.listener = splashListener;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        try {
            listener.callback.onError(errorCode, "");
        } catch (Exception e) {
            Logger.error("ssp_splash", "splash callbackError: ", e);
        }
    }
}
