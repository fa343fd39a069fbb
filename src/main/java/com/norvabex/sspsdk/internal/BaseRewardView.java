/*
 * An extra display over a rewarded video: a button along the bottom that leads to the ad, shown
 * for its duration (0: until destroyed).
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Subclasses supply only the label; getAdType always returns 0, and the slot id, exit texts and ad
 * info come from slotConfig and adData.
 */
public abstract class BaseRewardView implements AdDisplay, View.OnClickListener {
    public final AdHost host;
    public final AdData adData;
    /**
     * Display time in ms: above 0, show() starts a single-tick CountdownTimer that calls destroy;
     * 0 or less leaves the button until destroy().
     */
    public final long duration;
    public final AdSlotConfig slotConfig;
    public final AdListener listener;
    public boolean shown;
    public CountdownTimer timer;
    public long lastClickTime;
    public TextView view;

    public BaseRewardView(AdHost host, AdData adData, long duration, AdSlotConfig slotConfig, AdListener listener) {
        this.host = host;
        this.adData = adData;
        this.duration = duration;
        this.slotConfig = slotConfig;
        this.listener = listener;
    }

    public abstract String getLabel();

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public String getSlotId() {
        // The slot id is the display type as text, or "" without a config; onClick builds the view
        // name from it, e.g. displayType 3 gives "display_3".
        return slotConfig == null ? "" : String.valueOf(slotConfig.displayType);
    }

    @Override
    public AdInfo getAdInfo() {
        return adData.getAdInfo();
    }

    @Override
    public ExitDialogTexts getExitConfig() {
        return slotConfig == null ? null : slotConfig.exitConfig;
    }

    @Override
    public void show() {
        view = new TextView(host.getContext());
        view.setText(getLabel());
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFFFF3B30);
        view.setOnClickListener(this);
        // The width wraps the label and the height is 40dp; constraining both sides to the parent
        // centers it horizontally, 120dp above the bottom.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(host.getContext(), 40));
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomMargin = DensityUtil.dpToPx(host.getContext(), 120);
        host.addView(view, params);
        // shown is set before onShown, so isReady already returns true inside that callback.
        shown = true;
        listener.onShown(this);
        if (duration > 0) {
            // Interval equals total, so the timer fires once: a duration of 5000 waits 5000 ms,
            // remaining drops to 0 and onFinish runs destroy.
            timer = new CountdownTimer(duration, duration) {
                @Override
                public void onFinish() {
                    destroy();
                }
            };
            timer.start();
        }
    }

    @Override
    public boolean isReady() {
        return shown;
    }

    @Override
    public void destroy() {
        // stop cancels and nulls the timer, so a later resume does nothing.
        stop();
        if (view != null) {
            host.removeView(view);
            view = null;
        }
        shown = false;
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void pause() {
        // Cancels but keeps the timer; because its one tick has not fired, resume waits the full
        // duration again.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void resume() {
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    public void relayout() {
        if (view != null) {
            view.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // The click time comes from elapsedRealtime, which ignores wall-clock changes; nothing in
        // this class reads it.
        lastClickTime = SystemClock.elapsedRealtime();
        AdEventData data = new AdEventData();
        data.view = v;
        data.eventType = EventType.BUTTON;
        data.viewName = "display_" + getSlotId();
        listener.onClick(new ClickBean(data));
    }
}
