/*
 * The card under or beside a rewarded video: the app's icon, name and reward status, and the
 * call-to-action button (qy_card_download_btn), which follows the app's download for download ads.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.component.imageview.QYNiceImageView;

/**
 * presenter exists only for download ads, and the methods that use it (onResume, release) check it
 * for null first.
 */
public class AdCardView extends LinearLayout {
    public final AdData adData;
    public final SplashConfig config;
    public final QYNiceImageView iconView;
    public final LinearLayout textColumn;
    public final TextView titleView;
    public final TextView rewardView;
    public final DownloadButtonView downloadButton;
    /**
     * Stays null unless adData.isDownloadApp() was true at construction.
     */
    public DownloadButtonPresenter presenter;
    public CardEventHandler listener;
    public int layoutPhase;
    public int layoutType;

    public AdCardView(AppCompatActivity activity, AdData adData, SplashConfig config) {
        super(activity);
        this.adData = adData;
        this.config = config;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // One 12 dp value pads the card, the text column's two sides and the button; the button
        // uses half of it above and below.
        int padding = DensityUtil.dpToPx(activity, 12);
        setPadding(padding, padding, padding, padding);
        iconView = new QYNiceImageView(activity);
        iconView.loadUrl(adData.iconUrl);
        int iconSize = DensityUtil.dpToPx(activity, 48);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        textColumn = new LinearLayout(activity);
        textColumn.setOrientation(VERTICAL);
        textColumn.setPadding(padding, 0, padding, 0);
        titleView = new TextView(activity);
        titleView.setText(adData.appName);
        titleView.setTextColor(0xFF222222);
        textColumn.addView(titleView);
        rewardView = new TextView(activity);
        rewardView.setTextColor(0xFF757575);
        textColumn.addView(rewardView);
        // A width of 0 with weight 1 makes the text column take all the width left between the 48
        // dp icon and the button.
        addView(textColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        downloadButton = new DownloadButtonView(activity);
        // The fixed id lets code that holds only the card's view tree find the button.
        downloadButton.setId(R.id.qy_card_download_btn);
        downloadButton.setPadding(padding, padding / 2, padding, padding / 2);
        addView(downloadButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (adData.isDownloadApp()) {
            // The creative's apkName is passed as both arguments of bindDownloadInfo. refresh runs
            // once here and again on each onResume.
            String packageName = adData.getCreative().optString("apkName");
            presenter = new DownloadButtonPresenter(downloadButton);
            presenter.bindDownloadInfo(packageName, packageName);
            presenter.refresh();
        } else {
            downloadButton.setText(adData.getConversionText());
        }
    }

    public void setEventHandler(CardEventHandler handler) {
        listener = handler;
    }

    /** Phase 4 while the video plays, 8 once it has finished. */
    public void setLayoutState(int phase, int layoutType) {
        // Only phase 8 changes the layout, and nothing here turns it back to horizontal;
        // layoutType is stored as given.
        layoutPhase = phase;
        this.layoutType = layoutType;
        if (phase == 8) {
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
        }
    }

    /** 1 stay to earn, 2 stay on, 3 reward requested, 4 rewarded, 5 claim by hand. */
    public void updateRewardState(int state, long remainingMs) {
        // Rounds up to whole seconds: 2300 ms shows 3, and 0 ms gives 0, which in state 1 clears
        // the text.
        int seconds = (int) Math.ceil(remainingMs / 1000.0);
        switch (state) {
            case 1:
                // State 1 shows the countdown only when time remains and stayRewardMode is 1; in
                // every other case it empties the text.
                rewardView.setText(seconds > 0 && config.stayRewardMode == 1 ? "点击并浏览" + seconds + "秒领取奖励" : "");
                break;
            case 2:
                rewardView.setText("再浏览" + seconds + "秒领取奖励");
                break;
            case 3:
                rewardView.setText("奖励发放中");
                break;
            case 4:
                rewardView.setText("奖励已发放");
                break;
            case 5:
                rewardView.setText("奖励发放失败，请手动领取");
                break;
            // Any other state leaves the current text as it is.
            default:
                break;
        }
    }

    /** Policy 1 shows the card, 2 hides it. */
    public void applyCardPolicy(int policy) {
        // INVISIBLE keeps the card's space in the layout; any policy other than 2 shows the card.
        setVisibility(policy == 2 ? INVISIBLE : VISIBLE);
    }

    /**
     * Always false, so this card never consumes a back press.
     */
    public boolean handleBack() {
        return false;
    }

    public void onAdFinish() {
        // Shows the card even when a policy had hidden it.
        setVisibility(VISIBLE);
    }

    public void onPause() {
    }

    public void onResume() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    public void release() {
        // Unbinds the presenter's download callback only when a request is pending.
        if (presenter != null && presenter.pendingRequest != null) {
            presenter.downloadManager.unbind(presenter.pendingRequest, presenter.downloadCallback);
        }
    }
}
