/*
 * A loaded full-screen ad, shown in a full-screen dialog: the creative over a dark background,
 * its button, an action line and a close icon.
 */
package com.norvabex.sspsdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvabex.sspsdk.IQyFullScreenAd;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.component.imageview2.QYImageView2;

/**
 * Each showFullScreenAd builds a fresh view tree and dialog, while the click handler and its
 * listener persist across shows.
 */
public final class FullScreenAd implements IQyFullScreenAd {
    public final AdData adData;
    public final FullScreenAdClickHandler handler;
    public Dialog dialog;

    public FullScreenAd(AdData adData) {
        this.adData = adData;
        this.handler = new FullScreenAdClickHandler(adData);
    }

    @Override
    public void setInteractionListener(AdInteractionListener listener) {
        // The listener goes to the click handler, which receives the action-line clicks, the close
        // and the shown event from this class.
        handler.listener = listener;
    }

    @Override
    public void showFullScreenAd(Activity activity) {
        // Children stack in the order they are added: background, creative, action line, button,
        // then the close view on top; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        AdContainerView container = new AdContainerView(activity);
        View background = new View(activity);
        background.setId(R.id.qy_full_screen_background);
        // Black at alpha 0xCC (204 of 255), so the screen behind shows faintly around the
        // creative.
        background.setBackgroundColor(0xCC000000);
        container.addView(background, new FrameLayout.LayoutParams(-1, -1));
        QYImageView2 creative = new QYImageView2(activity);
        creative.setId(R.id.qy_full_screen_main_creative);
        creative.setScaleType(ImageView.ScaleType.FIT_CENTER);
        creative.setImageUrl(adData.getImageUrl());
        container.addView(creative, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        TextView action = new TextView(activity);
        action.setId(R.id.qy_full_screen_action);
        action.setText(adData.getCreative().optString("title"));
        action.setTextColor(Color.WHITE);
        container.addView(action, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        DownloadButtonView button = new DownloadButtonView(activity);
        button.setId(R.id.qy_full_screen_ad_button);
        button.setText(adData.getConversionText());
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The 60 dp bottom margin lifts the button above the action line, which sits at the bottom
        // edge.
        buttonParams.bottomMargin = DensityUtil.dpToPx(activity, 60);
        container.addView(button, buttonParams);
        TextView close = new TextView(activity);
        close.setId(R.id.qy_full_screen_ad_close_icon);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x66000000);
        container.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        // The close view and action line are recorded on the container before bindView runs and
        // before the posted expander reads them.
        container.sideView = close;
        container.upperView = action;
        handler.bindView(container);
        action.setOnClickListener(handler);
        // The dialog field is set below before show, so it is in place by the time this click can
        // arrive; dismissing happens before the close is reported.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.handleClose();
            }
        });
        // Posted so it runs after the container is attached and laid out, when the views have
        // their sizes.
        container.post(new TouchAreaExpander(container, adData.config));
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(container, new ViewGroup.LayoutParams(-1, -1));
        // Back presses and outside touches do not dismiss the dialog; the close view's listener
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        // The shown event is reported only after the dialog is on screen.
        handler.onAdShowed();
    }
}
