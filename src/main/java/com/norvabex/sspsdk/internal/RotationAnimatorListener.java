/*
 * Puts a view's rotation back to 0 whenever an animation ends or is cancelled, so a rotating view
 * never stays tilted after it stops.
 */
package com.norvabex.sspsdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class RotationAnimatorListener extends AnimatorListenerAdapter {
    public final View view;

    public RotationAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setRotation(0f);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        view.setRotation(0f);
    }
}
