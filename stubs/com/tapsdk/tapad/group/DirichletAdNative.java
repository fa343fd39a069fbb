/*
 * Stand-in for the TapAd "Dirichlet" SDK's ad loader (an ad service, not rebuilt). A rewarded video
 * is a plain full-screen ad over the Activity: tapping it is a click, the reward is verified once
 * the video has played VIDEO_SECONDS, and the close button ends it at any time. The ad server's
 * answer is the system property tapad.answer: "fill" (default), "nofill" (an error before showing)
 * or "broken" (the video fails one second after it shows). A request without an ad space fails.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DirichletAdNative {
    public static final int VIDEO_SECONDS = 15;
    public static final int ERROR_NO_FILL = 40002;
    public static final int ERROR_PLAYBACK = 40003;

    private final DirichletAdConfig config;

    DirichletAdNative(DirichletAdConfig config) {
        this.config = config;
    }

    public interface RewardVideoAutoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onError(int code, String message);

        void onRewardVerify(boolean isVerify, int rewardAmount, String rewardName, int code, String message);
    }

    public void showRewardVideoAutoAd(DirichletAdRequest request, Activity activity, RewardVideoAutoAdListener listener) {
        String answer = System.getProperty("tapad.answer", "fill");
        if (request.spaceId <= 0 || "nofill".equals(answer)) {
            listener.onError(ERROR_NO_FILL, "no ad for space " + request.spaceId + " of media " + config.mediaId);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setTextSize(40);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> listener.onAdClick());
        root.addView(ad, new FrameLayout.LayoutParams(-1, -1));

        TextView timer = new TextView(activity);
        timer.setTextColor(Color.WHITE);
        timer.setPadding(32, 32, 32, 32);
        root.addView(timer, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));

        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(v -> {
            handler.removeCallbacksAndMessages(null);
            dialog.dismiss();
            listener.onAdClose();
        });
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));

        dialog.setContentView(root);
        dialog.show();
        listener.onAdShow();

        if ("broken".equals(answer)) {
            handler.postDelayed(() -> {
                dialog.dismiss();
                listener.onError(ERROR_PLAYBACK, "video playback failed");
            }, 1000);
            return;
        }
        Runnable tick = new Runnable() {
            int left = VIDEO_SECONDS;

            @Override
            public void run() {
                if (left > 0) {
                    timer.setText(left + " 秒后获得" + request.rewardName);
                    left--;
                    handler.postDelayed(this, 1000);
                } else {
                    timer.setText("已获得" + request.rewardName + " x" + request.rewardAmount);
                    listener.onRewardVerify(true, request.rewardAmount, request.rewardName, 0, "verified");
                }
            }
        };
        tick.run();
    }
}
