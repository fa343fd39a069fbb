/*
 * Captures an error code and message when constructed, so the error can be delivered later on
 * whatever thread runs it. The listener and its callback must be non-null at that time.
 */
package com.norvabex.sspsdk.internal;

/**
 * 调用 {@link AdCallback3} 回调方法。
 */
public final class ErrorNotifier implements Runnable {
    public final AdCallback3 listener;
    public final int errorCode;
    public final String errorMessage;

    public ErrorNotifier(AdCallback3 listener, int errorCode, String errorMessage) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        listener.callback.onError(errorCode, errorMessage);
    }
}
