/*
 * The countdown at the top of a rewarded video: the time left until the reward (qy_count_down_desc)
 * and the close text (qy_count_down_close). State 0 counting, 1 reward reached, 2 ad finished.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvabex.sspsdk.R;

public final class CountDownButton extends LinearLayout {
    public int rewardSeconds;
    public int durationSeconds;
    public int durationMs;
    public int skipStyle;
    public int finishStyle;
    public String finishText;
    /**
     * -1 means no custom color: applyStroke then draws a translucent white 0x66FFFFFF stroke.
     */
    public int strokeColor = -1;
    public String skipText;
    public String tipText = "";
    public boolean hasTimePlaceholder;
    public boolean hasRewardPlaceholder;
    public String rewardTips = "";
    public String descText;
    public String closeText;
    public int state = 0;
    public final TextView descTextView;
    public final TextView closeTextView;

    public CountDownButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dpToPx(context, 10);
        setPadding(padding, 0, padding, 0);
        descTextView = new TextView(context);
        descTextView.setId(R.id.qy_count_down_desc);
        descTextView.setTextColor(Color.WHITE);
        descTextView.setTextSize(13);
        addView(descTextView);
        closeTextView = new TextView(context);
        closeTextView.setId(R.id.qy_count_down_close);
        closeTextView.setTextColor(Color.WHITE);
        closeTextView.setTextSize(13);
        closeTextView.setPadding(padding, 0, 0, 0);
        addView(closeTextView);
        // The background is drawn here with the current strokeColor; a later strokeColor takes
        // effect only on another applyStroke call, such as the one CountDownStyleTask makes.
        applyStroke();
    }

    public void applyStroke() {
        GradientDrawable background = new GradientDrawable();
        // A translucent black fill with 15dp corners and a 1dp stroke, both sizes scaled by screen
        // density.
        background.setColor(0x66000000);
        background.setCornerRadius(DensityUtil.dpToPx(getContext(), 15));
        background.setStroke(DensityUtil.dpToPx(getContext(), 1), strokeColor != -1 ? strokeColor : 0x66FFFFFF);
        setBackground(background);
    }

    /** Shows the seconds left until the reward, after playedMs of play. */
    public void updateProgress(long playedMs) {
        // Outside state 0 the text belongs to applyState, so progress ticks must not overwrite the
        // skip or finish text.
        if (state != 0) {
            return;
        }
        // Whole seconds left, clamped at 0: rewardSeconds 15 and playedMs 4500 give 15 - 4 = 11,
        // shown as "11s", plus a space and descText when that is not empty.
        int left = Math.max(rewardSeconds - (int) (playedMs / 1000), 0);
        String desc = descText == null ? "" : descText;
        descTextView.setText(left + "s" + (desc.length() > 0 ? " " + desc : ""));
    }

    /** Shows the skip (style of state 1) or finish (state 2) text. */
    public void applyState(int style, String text) {
        // Text for which StringUtils.isEmpty holds falls back to "跳过"; style 1 colors it amber
        // 0xFFFFD54F and other styles white. The state field is not changed here.
        descTextView.setText(StringUtils.isEmpty(text) ? "跳过" : text);
        descTextView.setTextColor(style == 1 ? 0xFFFFD54F : Color.WHITE);
    }
}
