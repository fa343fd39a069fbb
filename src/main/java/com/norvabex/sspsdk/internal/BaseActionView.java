/*
 * The shake action of a splash screen: while attached, shaking the phone counts as an interaction
 * with the ad, reported to clickListener (the splash view unless set).
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.view.View;

public class BaseActionView extends SplashActionView implements ActionCallback {
    public AdClickListener clickListener;
    public boolean autoInteract;
    public View targetView;
    public ShakeSensorManager shakeManager;

    public BaseActionView(Context context) {
        super(context);
        targetView = this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (clickListener == null) {
            clickListener = splashView;
        }
        shakeManager = new ShakeSensorManager(getContext(), this);
        shakeManager.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shakeManager != null) {
            shakeManager.unregister();
        }
    }

    @Override
    public void onAction() {
        new ClickReporter(this).onAction();
    }
}
