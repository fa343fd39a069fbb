/*
 * Shows a full-screen exit confirmation dialog for a rewarded ad and reports what the user tapped.
 * The caller fills the public fields (creative, texts, eventHandler, style, playedSeconds,
 * nextAdIndex, eventPrefix) before the dialog is shown. onCreate then picks a layout, binds the
 * button texts and the countdown message, and routes every clickable view to onClick.
 * dispatchTouchEvent records the touch coordinates that onClick attaches to conversion clicks, and
 * createTime set in onCreate gives how long the dialog was open. Every click is forwarded to
 * eventHandler's controller and dismisses the dialog; the negative button also closes the ad.
 */
package com.norvabex.sspsdk.ssp.reward;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.norvabex.sspsdk.internal.AdData;
import com.norvabex.sspsdk.internal.AdEventData;
import com.norvabex.sspsdk.internal.AdGroup;
import com.norvabex.sspsdk.internal.AdUtils;
import com.norvabex.sspsdk.internal.ClickBean;
import com.norvabex.sspsdk.internal.EventType;
import com.norvabex.sspsdk.internal.ExitDialogTexts;
import com.norvabex.sspsdk.internal.RewardEventHandler;
import com.norvabex.sspsdk.internal.TemplateUtils;
import com.norvabex.sspsdk.internal.TextStyler;

import java.util.ArrayList;
import java.util.HashMap;

public final class RewardExitDialog extends Dialog implements View.OnClickListener {
    public RewardEventHandler eventHandler;
    public AdData creative;
    public long createTime;
    public ExitDialogTexts texts;
    public int rawX;
    public int rawY;
    /**
     * Layout variant set by the caller: 1 selects the layout with an icon and 4 swaps the
     * background and picture. onCreate overrides it to 2 when the creative has goldStyle 1.
     */
    public int style = 0;
    public int playedSeconds = 0;
    /**
     * Position in the ad group's list from which getCountdownSeconds starts adding the following
     * ads. The default of 1 skips entry 0.
     */
    public int nextAdIndex = 1;
    public int layoutId = R.layout.qy_layout_exit_dialog_no_icon;
    /**
     * Prefix of every reported click position, giving values such as edg_close or edg_button.
     */
    public String eventPrefix = "edg";
    /**
     * -999 marks coordinates that no touch has recorded yet; onClick passes them on unchanged in
     * that case.
     */
    public float firstTouchX = -999.0f;
    public float firstTouchY = -999.0f;
    public float lastTouchX = -999.0f;
    public float lastTouchY = -999.0f;

    public RewardExitDialog(AppCompatActivity activity) {
        super(activity, R.style.qy_custom_dialog_style);
    }

    /**
     * Remaining seconds of the current ad plus all following ads of its group.
     */
    public final int getCountdownSeconds() {
        // creative, its config.exitDialog and its adGroup must all be non-null. Only a null ads
        // list is handled, and it counts as 0 following seconds.
        AdData adData = this.creative;
        int countdownMode = adData.config.exitDialog.countdownMode;
        AdGroup adGroup = adData.adGroup;
        int index = this.nextAdIndex;
        int remaining;
        if (adGroup.ads == null) {
            remaining = 0;
        } else {
            remaining = 0;
            for (; index < adGroup.ads.size(); index++) {
                AdData nextAd = (AdData) adGroup.ads.get(index);
                // Mode 2 counts from the millisecond durations
                remaining += countdownMode == 2 ? nextAd.durationMillis / 1000 : nextAd.getDurationSeconds();
            }
        }
        // The current ad's remaining time is clamped at 0, so playing past its duration never
        // makes the result negative. Example in mode 2: the current ad is 15000 ms with
        // playedSeconds 5, giving 10; following ads of 3000 ms and 20000 ms add 23, for 33 in
        // total.
        return (countdownMode == 2
                ? Math.max(this.creative.durationMillis / 1000 - playedSeconds, 0)
                : Math.max(this.creative.getDurationSeconds() - playedSeconds, 0)) + remaining;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String negativeText;
        String message;
        super.onCreate(savedInstanceState);
        // This is the start time for the duration that onClick reports with every click.
        this.createTime = SystemClock.elapsedRealtime();
        AdData adData = this.creative;
        if (adData != null) {
            // The gold style wins over any style set by the caller and also forces style to 2.
            if (adData.goldStyle == 1) {
                this.style = 2;
                this.layoutId = R.layout.qy_layout_exit_dialog_gold;
            } else if (this.style == 1) {
                this.layoutId = R.layout.qy_layout_exit_dialog_with_icon;
            }
        }
        setContentView(this.layoutId);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = 17;
            attributes.width = -1;
            attributes.height = -1;
            attributes.dimAmount = 0.8f;
            window.setAttributes(attributes);
            window.addFlags(2);
        }
        // Back and outside touches are both disabled, so the dialog can only be left through its
        // clickable views.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        TextView btnPositive = (TextView) findViewById(R.id.qy_dialog_positive_btn);
        if (btnPositive != null) {
            btnPositive.setOnClickListener(this);
            // texts must be set before showing, because it is read whenever the layout has a
            // positive button.
            String positiveText = this.texts.positiveText;
            if (!TextUtils.isEmpty(positiveText)) {
                btnPositive.setText(positiveText);
            }
        }
        TextView btnNegative = (TextView) findViewById(R.id.qy_dialog_negative_btn);
        if (btnNegative != null) {
            btnNegative.setOnClickListener(this);
            negativeText = this.texts.negativeText;
            if (!TextUtils.isEmpty(negativeText)) {
                btnNegative.setText(negativeText);
            }
        }
        QYNiceImageView iconView = (QYNiceImageView) findViewById(R.id.qy_dialog_icon);
        if (iconView != null) {
            String iconUrl = this.creative.iconUrl;
            // The icon is only clickable when a URL was loaded into it.
            if (!TextUtils.isEmpty(iconUrl)) {
                iconView.loadUrl(iconUrl);
                iconView.setOnClickListener(this);
            }
        }
        TextView conversionBtn = (TextView) findViewById(R.id.qy_dialog_conversion_btn);
        if (conversionBtn != null) {
            // The conversion button reuses positiveText, with %erc replaced by the reward count.
            // Without that text, it falls back to the creative's own conversion text.
            String conversionText = this.texts.positiveText;
            if (!TextUtils.isEmpty(conversionText)) {
                conversionBtn.setText(conversionText.replace("%erc", this.creative.rewardCount + ""));
            } else {
                conversionBtn.setText(this.creative.getConversionText());
            }
            conversionBtn.setOnClickListener(this);
        }
        TextView detailText = (TextView) findViewById(R.id.qy_dialog_detail);
        // creative is read here without a null check, so the dialog needs a creative even when the
        // layout has no detail view.
        String optTitle = this.creative.getCreative().optString("title");
        if (detailText != null) {
            detailText.setText(optTitle);
            detailText.setOnClickListener(this);
        }
        if (this.style == 4) {
            ViewGroup background = (ViewGroup) findViewById(R.id.qy_exit_dialog_background);
            if (background != null) {
                background.setBackgroundResource(R.drawable.qy_bg_reward_exit_dialog);
            }
            ImageView imageView = (ImageView) findViewById(R.id.qy_dialog_img);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.qy_lg_gift_box_big_2);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        // Any exception while building the message is swallowed, which leaves the text the layout
        // defines and keeps the dialog usable.
        try {
            TextView textView = (TextView) findViewById(R.id.qy_dialog_msg);
            AdData adData2 = this.creative;
            // The configured dialog message takes priority over the creative's exitText.
            if (!TextUtils.isEmpty(adData2.config.exitDialog.message)) {
                message = adData2.config.exitDialog.message;
            } else {
                message = adData2.exitText;
            }
            TextStyler.apply(getContext(), textView, this.creative.config.messageStyle);
            ArrayList messageTemplates = this.texts.messageTemplates;
            // Message templates take precedence over the plain message. Each template is filled
            // with the countdown (%cd), the reward count (%erc) and a fixed string (%nrt).
            if (messageTemplates != null && !messageTemplates.isEmpty()) {
                int time = getCountdownSeconds();
                String rewardCountText = this.creative.rewardCount + "";
                String zeroSeconds = "0\u79d2";
                HashMap map = new HashMap();
                map.put("%cd", time + "");
                map.put("%erc", rewardCountText);
                map.put("%nrt", zeroSeconds);
                if (textView != null) {
                    textView.setText(TemplateUtils.fill(this.texts.messageTemplates, map));
                }
            } else if (!TextUtils.isEmpty(message) && textView != null) {
                // The plain message gets the same %cd and %erc substitutions as the templates, but
                // not %nrt.
                int countdown = getCountdownSeconds();
                textView.setText(message.replace("%cd", countdown + "").replace("%erc", this.creative.rewardCount + ""));
            }
        } catch (Exception e) {
            // The message text is optional
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override // android.app.Dialog, android.view.Window.Callback
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Coordinates are captured only for action 0, so first and last positions are always
        // identical here. They are overwritten by each new gesture.
        if (event.getAction() == 0) {
            this.firstTouchX = event.getX();
            this.firstTouchY = event.getY();
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();
            this.rawX = (int) event.getRawX();
            this.rawY = (int) event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override // android.app.Dialog, android.view.Window.Callback
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system UI visibility flags are reapplied on every focus gain, not only once when the
        // dialog is created.
        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(4102);
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Without an eventHandler, clicks do nothing at all, including no dismiss.
        if (this.eventHandler != null) {
            int id = view.getId();
            AdEventData adEventData = new AdEventData();
            // This is the time in milliseconds since onCreate, sent with every click kind.
            adEventData.duration = SystemClock.elapsedRealtime() - this.createTime;
            ClickBean clickBean = new ClickBean(adEventData);
            // The positive button reports a CLOSE at prefix_close and dismisses the dialog,
            // leaving the ad running.
            if (id == R.id.qy_dialog_positive_btn) {
                clickBean.clickAction = EventType.CLOSE;
                clickBean.position = this.eventPrefix + "_close";
                RewardEventHandler rewardEventHandler = this.eventHandler;
                QYExitDialog.ClickEvent event = QYExitDialog.ClickEvent.BUTTON_POSITIVE;
                rewardEventHandler.controller.onExitDialogClick(clickBean);
                dismiss();
                if (event == QYExitDialog.ClickEvent.BUTTON_NEGATIVE) {
                    rewardEventHandler.controller.closeAd();
                }
                return;
            }
            // The negative button reports first and dismisses, then asks the controller to close
            // the ad.
            if (id == R.id.qy_dialog_negative_btn) {
                clickBean.clickAction = EventType.CLOSE;
                clickBean.position = this.eventPrefix + "_close_ad";
                RewardEventHandler rewardEventHandler2 = this.eventHandler;
                rewardEventHandler2.controller.onExitDialogClick(clickBean);
                dismiss();
                rewardEventHandler2.controller.closeAd();
                return;
            }
            // Every other view (icon, conversion button, detail text) counts as a conversion
            // click. Only the conversion button reports the _button suffix; the others report
            // _graphic.
            clickBean.clickAction = EventType.CLICK;
            clickBean.view = view;
            clickBean.position = this.eventPrefix + (id == R.id.qy_dialog_conversion_btn ? "_button" : "_graphic");
            clickBean.updateCoordinates(this.firstTouchX, this.firstTouchY, this.lastTouchX, this.lastTouchY);
            // The raw screen position is formatted as x_y, for example 540_1200.
            clickBean.clickPosition = ((int) (float) this.rawX) + "_" + ((int) (float) this.rawY);
            clickBean.clickValue = AdUtils.describe(view);
            RewardEventHandler rewardEventHandler3 = this.eventHandler;
            QYExitDialog.ClickEvent event = QYExitDialog.ClickEvent.BUTTON_CONVERT;
            rewardEventHandler3.controller.onExitDialogClick(clickBean);
            dismiss();
            if (event == QYExitDialog.ClickEvent.BUTTON_NEGATIVE) {
                rewardEventHandler3.controller.closeAd();
            }
        }
    }
}
