/*
 * A layout that waits until its content is ready, then shows it (and may fold it away after
 * delaySeconds).
 */
package com.norvabex.sspsdk.internal;

import android.animation.Animator;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.CountDownLatch;

public final class ReadyState {
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public Animator pendingAnimator;
    public boolean closed;
    public int delaySeconds;
    public CountdownTimer countdown;
    public LinearLayout container;

    public static void refresh(ReadyState state) {
        if (!state.closed && state.container != null) {
            state.container.requestLayout();
        }
    }

    public static void attachLayout(ReadyState state, LinearLayout layout) {
        state.container = layout;
        layout.setVisibility(View.VISIBLE);
    }
}
