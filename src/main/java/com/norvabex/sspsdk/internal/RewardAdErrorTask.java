/*
 * Delivers one load error to the app listener held by the rewarded-video wrapper when run; it
 * makes no thread hop itself, so whoever posts it chooses the thread.
 */
package com.norvabex.sspsdk.internal;

public final class RewardAdErrorTask implements Runnable {
    public final RewardVideoCallbackWrapper owner;
    public final int code;
    public final String message;

    public RewardAdErrorTask(RewardVideoCallbackWrapper owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        owner.listener.onError(code, message);
    }
}
