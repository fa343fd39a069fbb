/*
 * Loads a slot's ads ahead of showing them and tells its callback the outcome.
 */
package com.norvabex.sspsdk.internal;

/**
 * Holds the slot config and the callback for one load; both are fixed at construction.
 */
public final class AdLoader {
    public final Config config;
    public final Callback callback;

    public AdLoader(Config config, Callback callback) {
        this.config = config;
        this.callback = callback;
    }

    public static final class Config {
        public String slotId;
    }

    public interface Listener {
        void onLoaded(SlotResult result);
    }

    /**
     * Splits the outcome: a loaded SlotResult goes to listener, and a failure goes to
     * errorCallback through onError.
     */
    public static final class Callback {
        public final Listener listener;
        public final ResultCallback errorCallback;

        public Callback(Listener listener, ResultCallback errorCallback) {
            this.listener = listener;
            this.errorCallback = errorCallback;
        }

        /**
         * Passes code and message on unchanged, so errorCallback must be set before any failure is
         * reported.
         */
        public void onError(int code, String message) {
            errorCallback.onError(code, message);
        }
    }
}
