/*
 * Handles the ReadyState collapse animation. Cancel clears pendingAnimator. End, which Android
 * also delivers after a cancel, clears it as well. If the owner is not closed, end then attaches
 * the container and, when delaySeconds is positive, starts a CollapseCountdown.
 */
package com.norvabex.sspsdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.LinearLayout;

public final class CollapseAnimatorListener extends AnimatorListenerAdapter {
    public final ReadyState owner;
    public final LinearLayout container;

    public CollapseAnimatorListener(ReadyState owner, LinearLayout container) {
        this.owner = owner;
        this.container = container;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.pendingAnimator = null;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        final ReadyState readyState = owner;
        readyState.pendingAnimator = null;

        if (!owner.closed) {
            ReadyState.attachLayout(owner, container);

            if (owner.delaySeconds > 0) {
                // Converts delaySeconds to milliseconds (3 becomes 3000); start() is called while
                // holding the countdown's lock.
                owner.countdown = new CollapseCountdown(this, owner.delaySeconds * 1000L);
                CountdownTimer countdown = owner.countdown;
                synchronized (countdown) {
                    countdown.start();
                }
            }
        }
    }
}
