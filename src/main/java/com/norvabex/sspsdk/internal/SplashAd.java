/*
 * A loaded splash ad: its SplashAdView counts down from 5 seconds once on screen; a tap on the
 * close button skips it, a tap on the ad runs its click action.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norvabex.sspsdk.IQySplash;
import com.norvabex.sspsdk.component.imageview2.QYImageView2;

import org.json.JSONObject;

/**
 * Acts as the splash's view owner, its click receiver through AdListenerHolder, and its attach
 * watcher; the countdown starts on the first attach, not at construction, so only time on screen
 * counts.
 */
public final class SplashAd implements IQySplash, AdViewEventListener, View.OnAttachStateChangeListener {
    /**
     * Length of the countdown in ms, ticked every 1000 ms: 5 seconds.
     */
    public static final int DURATION_MS = 5000;
    public final Context context;
    public final AdData adData;
    public final SplashAdView view;
    public IAdInteractionListener listener;
    public CountdownTimer countdown;
    /**
     * Set on the first attach, so a view that is detached and attached again does not report the
     * show twice or restart the countdown.
     */
    public boolean shown;

    public SplashAd(Context context, AdData adData) {
        this.context = context;
        this.adData = adData;
        view = new SplashAdView(context);
        view.adData = adData;
        view.splashConfig = adData.config;
        view.closeConfig = new JSONObject();
        view.closeMode = 1;
        view.durationMs = DURATION_MS;
        view.buttonStyle = 1;
        QYImageView2 media = new QYImageView2(context);
        media.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A cached copy of the image is preferred; the URL is loaded only when the cache has no
        // path for it.
        String localPath = ResourceCache.getInstance().getCachedPath(adData.getImageUrl(), "image");
        if (localPath != null) {
            media.setLocalImage(localPath);
        } else {
            media.setImageUrl(adData.getImageUrl());
        }
        view.mediaView = media;
        view.eventListener = new AdListenerHolder(this);
        view.buildLayout();
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public View getSplashView() {
        return view;
    }

    @Override
    public void setSplashInteractionListener(IAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (shown) {
            return;
        }
        shown = true;
        // Records in wall-clock ms when a splash was last shown.
        AppState.getInstance(context).lastSplashTime = System.currentTimeMillis();
        StatsReporter.getInstance().report(12, adData, null);
        if (listener != null) {
            listener.onAdShow();
        }
        // Each tick passes the remaining ms to the view as an int; at the end the view gets 0 and
        // the listener hears onAdTimeOver rather than a skip.
        countdown = new CountdownTimer(DURATION_MS, 1000) {
            @Override
            public void onTick(long remainingMs) {
                view.updateCountdown((int) remainingMs);
            }

            @Override
            public void onFinish() {
                view.updateCountdown(0);
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        };
        countdown.start();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Detaching only cancels the countdown; because shown stays true, a later attach will not
        // start it again.
        if (countdown != null) {
            countdown.cancel();
        }
    }

    @Override
    public void onClick(ClickBean clickBean) {
        // A close tap cancels the countdown first so onAdTimeOver cannot follow the skip, then
        // reports and returns without any click handling.
        if (clickBean.clickAction == EventType.CLICK_CLOSE) {
            countdown.cancel();
            StatsReporter.getInstance().report(17, adData, null);
            if (listener != null) {
                listener.onAdSkip();
            }
            return;
        }
        // Any other tap is recorded, reported with parameters built from the click and the view,
        // and its click action runs before the listener hears onAdClick; the countdown keeps
        // running.
        adData.recordClick(0);
        StatsReporter.getInstance().report(21, adData, AdUtils.buildClickParams(clickBean, view));
        ClickActionHandler.handleClickAction(context, adData, clickBean);
        if (listener != null) {
            listener.onAdClick();
        }
    }

    /**
     * View events are ignored by the splash.
     */
    @Override
    public void onViewEvent(int event) {
    }
}
