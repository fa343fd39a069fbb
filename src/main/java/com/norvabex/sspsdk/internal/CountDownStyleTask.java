/*
 * A Runnable that redraws a countdown button's background stroke and, when the splash config's
 * skipStyle is 1, turns its close text amber.
 */
package com.norvabex.sspsdk.internal;

public final class CountDownStyleTask implements Runnable {
    public final CountDownButton button;
    public final SplashConfig config;

    public CountDownStyleTask(CountDownButton button, SplashConfig config) {
        this.button = button;
        this.config = config;
    }

    @Override
    public void run() {
        button.applyStroke();
        if (config.skipStyle == 1) {
            button.closeTextView.setTextColor(0xFFFFD54F);
        }
    }
}
