/*
 * Folds a ready layout away once its delay has passed.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

public final class CollapseCountdown extends CountdownTimer {
    public final CollapseAnimatorListener owner;

    public CollapseCountdown(CollapseAnimatorListener owner, long totalMs) {
        super(totalMs, totalMs);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.container.setVisibility(View.GONE);
    }
}
