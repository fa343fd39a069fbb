/*
 * Restores the host's card view to full opacity when a transition ends or is cancelled, so a card
 * faded for the transition does not stay hidden either way; start, pause and resume leave it
 * alone.
 */
package com.norvabex.sspsdk.internal;

import android.transition.Transition;

public final class PlayerTransitionListener implements Transition.TransitionListener {
    public final AdHost host;

    public PlayerTransitionListener(AdHost host) {
        this.host = host;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        host.cardView.setAlpha(1f);
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        host.cardView.setAlpha(1f);
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
