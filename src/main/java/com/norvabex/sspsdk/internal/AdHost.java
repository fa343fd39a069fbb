/*
 * Builds and runs a rewarded video ad screen inside a ConstraintLayout: the constructor reads the
 * request config and ad data, picks a numeric layout code, creates the player, card, volume
 * button, countdown button, badge and optional extras, then hands the code to updateConstraints to
 * place them. Touches are recorded in dispatchTouchEvent and attached to the next click, which
 * handleAdClick reports, hands to ClickActionHandler and passes to the activity cast to
 * RewardAdListener. verifyReward, finishAd, closeAd and onResume share a set of atomic once-only
 * flags, so each reward, stat and callback fires at most once however often these are called. In
 * stay-reward mode a click stores externalJumpTime and onResume compares the time spent away with
 * rewardDurationMs.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.QyAdSlot;
import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.button.DownloadButtonView;
import com.norvabex.sspsdk.ssp.reward.RewardExitDialog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频广告视图主类（广告Host）
 * 管理视频播放、计时器、卡片展示和广告控制器
 */
public class AdHost extends BaseAdView implements View.OnClickListener {

    public static final int DEFAULT_STATE = 0;

    /**
     * Shared reward callback created lazily under a lock on this host by requestCoinReward,
     * loadAdType and initRewardController, so all controllers get the same instance.
     */
    public AdListener rewardHelper;
    /**
     * Each code path that installs a new controller destroys the previous one first; handleAdClick
     * also destroys it on click unless it is a SingleButtonDisplay.
     */
    public AdDisplay adController;       // 当前广告控制器
    /**
     * Created on the first showRewardDialog call and reused by every later dialog.
     */
    public RewardEventHandler rewardListener;
    /**
     * Holds the most recent dialog so release can dismiss it.
     */
    public RewardExitDialog rewardDialog;
    /**
     * Started by finishAd for ads that are not the last one; onResume restarts it and onPause
     * cancels it.
     */
    public SkipTextTimer countDownTimer;
    /**
     * Compared with maxPlaySeconds in handleAdClick and passed to the exit dialog as
     * playedSeconds, so it is read as seconds played.
     */
    public int showCount = 0;
    /**
     * After a tap on a pausable player this mirrors the player's paused flag.
     */
    public boolean playerMuted = false;
    /**
     * -999 is the value before any ACTION_DOWN; dispatchTouchEvent fills both pairs with the down
     * point and handleAdClick copies them into the click.
     */
    public float touchDownX = -999.0F, touchDownY = -999.0F;
    public float touchCurrentX = -999.0F, touchCurrentY = -999.0F;
    /**
     * Screen-absolute coordinates of the last down event, written into clickPosition as "x_y",
     * e.g. 540_1200.
     */
    public int rawTouchX = 0, rawTouchY = 0;
    /**
     * loadAdType only shows a new display when the index is at least 2 past this value; -999 lets
     * the first index pass. With 5 stored, index 6 is skipped and 7 is shown.
     */
    public int lastShownIndex = -999;
    /**
     * Wall-clock millis of the last accepted onClick, used for the 500 ms debounce.
     */
    public long lastClickTime = 0L;
    /**
     * Guards reportShow so the show stats and onAdShow run once even though onAdVisible, finishAd
     * and onResume all call it.
     */
    public final AtomicBoolean showReported = new AtomicBoolean(false);
    /**
     * Guards reportRewardVerify so onTemplateRewardVerify is sent at most once.
     */
    public final AtomicBoolean rewardReported = new AtomicBoolean(false);
    /**
     * Set by whichever of verifyReward or closeAd grants the reward first; the other then skips
     * its onRewardVerify.
     */
    public final AtomicBoolean rewardVerified = new AtomicBoolean(false);
    /**
     * Set by verifyReward whether or not a reward is granted; it switches skip, dialog and
     * controller logic into the post-reward path.
     */
    public final AtomicBoolean countDownFinished = new AtomicBoolean(false);
    /**
     * Values set or tested here: 1 at start, 3 once the stay time is reached in onResume, 5 after
     * the manual-claim fallback. handleAdClick records the jump time only in states 1 or 2 and
     * retries the coin request in state 5.
     */
    public volatile int rewardState = 1;
    /**
     * Set once by finishAd; setViewsVisibility and resumeTimer check it to avoid reviving finished
     * views or timers.
     */
    public final AtomicBoolean adFinished = new AtomicBoolean(false);
    /**
     * Set by onAdVisible; the volume button is shown only after this is true.
     */
    public boolean adShown = false;
    /**
     * Raised on ACTION_DOWN and cleared by handleAdClick, so recorded coordinates are attached to
     * one click only.
     */
    public boolean touchPending = false;
    /**
     * Lets release tear down once; it stays false if teardown throws.
     */
    public boolean released = false;
    /**
     * elapsedRealtime of the click that left the app in stay-reward mode; 0 means no pending jump.
     */
    public long externalJumpTime = 0L;
    /**
     * Remaining stay time in ms; starts at stayDurationSeconds * 1000 and is cut down by each
     * return in onResume until it reaches 0.
     */
    public long rewardDurationMs = 0L;
    /**
     * Set at the first reportShow; getElapsedSeconds returns 0 while this is 0.
     */
    public long showStartTime = 0L;
    /**
     * Once flags for stat events 62, 63 and 64; closeAd reads the first two to mark what was
     * reported before close.
     */
    public final AtomicBoolean rewardStatReported = new AtomicBoolean(false);
    public final AtomicBoolean externalRewardReported = new AtomicBoolean(false);
    public final AtomicBoolean closeStatReported = new AtomicBoolean(false);
    /**
     * Installed instead of click listeners when a slide guide view exists.
     */
    public final SlideTouchListener touchListener = new SlideTouchListener(this);
    public final PlayerStateListener playerListener;
    public final AppCompatActivity activity;
    public final AdData adItem;
    /**
     * Starts from config.loading and is flipped by the volume button and volume keys; it picks the
     * icon and player mute state.
     */
    public boolean volumeOff;
    public final QyAdSlot adSlot;
    /**
     * The same full-screen activity is cast to RewardAdListener for every ad callback.
     */
    public final AppCompatActivity adCallback;
    public final int adType;
    /**
     * isSingleAd compares this with adCount: the ad counts as single when the two are equal, e.g.
     * 1 of 1 or 3 of 3.
     */
    public final int adIndex;          // 当前广告序号
    public final int adCount;          // 总广告数量
    public final boolean fullScreen;
    /**
     * Creative length in seconds, also sent to the countdown button.
     */
    public final int durationSeconds;
    /**
     * Seconds of play needed for the reward: the creative length capped by either the custom
     * reward time or the ad's reward seconds.
     */
    public final int maxPlaySeconds;
    public final SplashConfig adConfig;
    /**
     * Code chosen once in the constructor; updateConstraints, finishAd and onMeasure all branch on
     * it.
     */
    public final int layoutType;
    public final int interactiveStyle; // 交互样式：0、播放器，1、卡片，2、仅按钮
    public final AdView videoPlayer;
    /**
     * Left null for pausable players, so resumeTimer and onPause skip it.
     */
    public PlayCountdownTimer lifecycleHelper;
    public final AdCardView cardView;
    public final ImageView volumeImage;
    public final CountDownButton countDownButton;
    public final AdLogoView adBadge;
    /**
     * Optional views below stay null when not created; every use checks for null.
     */
    public ProgressBar progressBar;
    public TextView adIndexText;
    public SlideGuideView cardSlideView;
    public TextView cardSlideDesc;

    public AdHost(AdRequestConfig config) {
        super(config.activity);
        // Only handed to the player when it is not pausable; pausable players get playerListener
        // instead.
        VideoEventListener videoEventListener = new VideoEventListener(this);
        playerListener = new PlayerStateListener(this);
        setId(R.id.qy_trueview_view);
        activity = config.activity;
        adItem = config.adData;
        volumeOff = config.loading;
        adSlot = config.adSlot;
        adCallback = config.fullScreenActivity;
        adType = config.adType;
        adIndex = config.orientation;
        adCount = config.displayMode;
        fullScreen = config.muted;
        durationSeconds = adItem.getDurationSeconds();
        // Example: a 30 s creative with custom reward time on and 15 custom seconds gives 15; with
        // the mode off and rewardSeconds 40 it gives 30.
        maxPlaySeconds = adItem.config.useCustomRewardTime ?
                Math.min(adItem.getDurationSeconds(), adItem.config.customRewardSeconds)
                : Math.min(adItem.getDurationSeconds(), adItem.rewardSeconds);
        // Countdown length in ms capped by maxCountDownMs, e.g. 30 s and a cap of 20000 gives
        // 20000.
        int countDownDuration = Math.min(durationSeconds * 1000, adItem.maxCountDownMs);
        adConfig = adItem.config;
        // Multiplied as long, e.g. 10 stay seconds become 10000 ms.
        rewardDurationMs = adConfig.stayDurationSeconds * 1000L;

        // 根据设备类型和广告配置，计算卡片布局样式
        boolean isPad = DensityUtil.isTablet(activity);
        // Tablets use only the card style: 4 gives 18, 5 gives 19, any other gives 13; ad type and
        // creative orientation are ignored.
        if (isPad) {
            switch (adConfig.cardStyle) {
                case 4:
                    layoutType = 18;
                    break;
                case 5:
                    layoutType = 19;
                    break;
                default:
                    layoutType = 13;
                    break;
            }
        } else {
            // On phones a creativeOrientation of 2 selects the alternate code in each branch
            // below.
            int verticalAssetHint = adItem.creativeOrientation;

            int style = adConfig.cardStyle;
            // Style 5 yields 20 only for ad type 2 with orientation 2; every other combination
            // gets 19.
            if (style == 5) {
                layoutType = (adType == 2 && verticalAssetHint == 2) ? 20 : 19;
            } else if (adType == 1) {
                // For ad type 1 styles 1 and 2 map orientation 2 to the higher code, while styles
                // 3 and 4 map it to the lower one: style 3 gives 11 for orientation 2 and 12
                // otherwise.
                switch (style) {
                    case 1:
                        layoutType = (verticalAssetHint == 2) ? 6 : 5;
                        break;
                    case 2:
                        layoutType = (verticalAssetHint == 2) ? 10 : 9;
                        break;
                    case 3:
                        layoutType = (verticalAssetHint == 2) ? 11 : 12;
                        break;
                    case 4:
                        layoutType = (verticalAssetHint == 2) ? 14 : 15;
                        break;
                    default:
                        layoutType = (verticalAssetHint == 2) ? 1 : 2;
                        break;
                }
            } else {
                // Other ad types have no case for styles 2 and 3, so these fall to 4 or 3 like the
                // default.
                switch (style) {
                    case 1:
                        layoutType = (verticalAssetHint == 2) ? 8 : 7;
                        break;
                    case 4:
                        layoutType = (verticalAssetHint == 2) ? 16 : 17;
                        break;
                    default:
                        layoutType = (verticalAssetHint == 2) ? 4 : 3;
                        break;
                }
            }
        }

        // Black behind the player so letterboxed areas match.
        setBackgroundColor(Color.BLACK);

        // Takes the larger of the creative value (1 when absent) and the config value, so config
        // can only raise it: creative 0 with config 1 gives 1.
        interactiveStyle = Math.max(adItem.getCreative().optInt("interactiveStyle", 1), adConfig.interactiveStyle);

        // Pausable players report through playerListener; others report through videoEventListener
        // and are paired with a countdown timer below.
        videoPlayer = adItem.isPlayerPausable() ?
                AdView.create(activity, adItem, adSlot, true, true, 0.1f, playerListener) :
                AdView.create(activity, adItem, adSlot, false, false, 0.1f, videoEventListener);
        if (!adItem.isPlayerPausable()) {
            lifecycleHelper = new PlayCountdownTimer(this, adItem.timerConfig);
        }
        // Each child gets an id because updateConstraints clones and rebuilds constraints by view
        // id, and the player id is an anchor for the card.
        videoPlayer.setId(R.id.qy_trueview_player);
        videoPlayer.setBackgroundColor(Color.BLACK);

        // Codes 9 and 10 come only from phone ad type 1 with card style 2; they get the poster
        // card, all others the standard card.
        cardView = (layoutType == 9 || layoutType == 10) ? new PosterCardView(activity, adItem, adConfig) : new AdViewHolder(activity, adItem, adConfig);
        // The card starts in reward state 1 with the full stay time; onResume and
        // requestCoinReward move it on.
        cardView.updateRewardState(1, rewardDurationMs);
        cardView.setId(R.id.qy_card_view);
        // Card events come back to this host.
        cardView.setEventHandler(new CardEventHandler(this));

        volumeImage = new ImageView(activity);
        volumeImage.setId(R.id.qy_video_voice_img);
        volumeImage.setImageResource(volumeOff ? R.drawable.qy_ic_volume_off_with_bg : R.drawable.qy_ic_volume_on_with_bg);
        volumeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        volumeImage.setOnClickListener(this);
        // Hidden until onAdVisible sets adShown and calls setViewsVisibility.
        volumeImage.setVisibility(INVISIBLE);
        volumeImage.setForeground(ContextCompat.getDrawable(activity, R.drawable.qy_bg_white_stroke_2dp_round));

        countDownButton = new CountDownButton(activity);
        countDownButton.setId(R.id.qy_count_down_btn);
        // Needed before the labels below, since only ads that are not single get default skip
        // labels.
        boolean isSingleAd = isSingleAd();

        // Same formula as maxPlaySeconds, so the button's reward point matches the host's.
        countDownButton.rewardSeconds = adItem.config.useCustomRewardTime
                ? Math.min(adItem.getDurationSeconds(), adItem.config.customRewardSeconds)
                : Math.min(adItem.getDurationSeconds(), adItem.rewardSeconds);
        countDownButton.durationSeconds = adItem.getDurationSeconds();
        countDownButton.durationMs = countDownDuration;

        countDownButton.skipStyle = adConfig.skipStyle;
        countDownButton.finishStyle = adConfig.finishStyle;
        countDownButton.finishText = adConfig.finishText;
        // -1 stays when the config color is empty or Color.parseColor throws on a bad string; -1
        // is also opaque white as an ARGB int.
        int stroke = -1;
        if (!TextUtils.isEmpty(adConfig.strokeColor)) {
            try {
                stroke = Color.parseColor(adConfig.strokeColor);
            } catch (Exception ignore) {
            }
        }
        countDownButton.strokeColor = stroke;
        countDownButton.skipText = adItem.config.skipText;
        // Styling is posted to the button's message queue, so it runs after the constructor
        // finishes setting the fields above.
        countDownButton.post(new CountDownStyleTask(countDownButton, adConfig));

        // Ads that are not single fall back to a fixed skip label when config gives no skip or
        // finish text.
        if (!isSingleAd) {
            if (TextUtils.isEmpty(countDownButton.skipText))
                countDownButton.skipText = "跳过当前广告";
            if (TextUtils.isEmpty(countDownButton.finishText))
                countDownButton.finishText = "跳过当前广告";
        }

        // A tip from the slot config wins over the ad's own tip; when both are empty the button
        // keeps its own tip text.
        String extraText = TextUtils.isEmpty(adConfig.tipText) ? adItem.tipText : adConfig.tipText;
        if (!TextUtils.isEmpty(extraText)) {
            countDownButton.tipText = extraText;
            countDownButton.hasTimePlaceholder = extraText.contains("");
            countDownButton.hasRewardPlaceholder = countDownButton.tipText.contains("");
        }

        // A reward tip set on the slot wins over the one in the ad data.
        String rewardStr = TextUtils.isEmpty(adSlot.getRewardTips()) ? adItem.rewardTips : adSlot.getRewardTips();
        if (!TextUtils.isEmpty(rewardStr))
            countDownButton.rewardTips = rewardStr;

        countDownButton.tipText = countDownButton.tipText.replace("", countDownButton.rewardTips);
        // Config description wins over the ad's, with an empty fallback so the field is never
        // null.
        countDownButton.descText = TextUtils.isEmpty(adConfig.descText) ? adItem.descText : adConfig.descText;
        if (TextUtils.isEmpty(countDownButton.descText))
            countDownButton.descText = "";

        // Close text follows the same empty fallback and is pushed to the button's close view
        // right away.
        countDownButton.closeText = adConfig.closeText;
        if (TextUtils.isEmpty(countDownButton.closeText))
            countDownButton.closeText = "";
        countDownButton.closeTextView.setText(countDownButton.closeText);
        // closeTextStyle 1 replaces the close text color with a fixed color.
        if (adItem.closeTextStyle == 1) countDownButton.closeTextView.setTextColor(-405866);

        // Draws the button at 0 progress before playback reports time.
        countDownButton.updateProgress(0L);

        adBadge = new AdLogoView(activity);
        adBadge.setId(R.id.qy_ad_badge);
        adBadge.setTextSize(DensityUtil.dpToPx(activity, 3.0f));
        // 根据广告类型，展示不同的"广"字样icon
        int adLogo = adItem.extras.optInt("needDspIcon", DeviceInfo2.isSupported() ? 0 : 1);
        adBadge.bind(adLogo, adItem.logoPrimary, adItem.logoSecondary);

        // Created only when the config asks; both tints use the same color, and finishAd fills the
        // secondary progress to 100.
        if (adConfig.showProgress) {
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.setId(R.id.qy_trueview_progress);
            progressBar.setProgressTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.qy_btn_color_red)));
            progressBar.setSecondaryProgressTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.qy_btn_color_red)));
            progressBar.setSecondaryProgressTintMode(PorterDuff.Mode.ADD);
        }

        // 初始化广告序号指示器（总广告数大于1时显示）
        if (adCount > 1) {
            // Shows the position as adIndex of adCount through a string resource; it is created
            // only when more than one ad is in the sequence.
            adIndexText = new TextView(activity);
            adIndexText.setId(R.id.qy_trueview_ad_index);
            adIndexText.setText(activity.getString(R.string.qy_ad_index_format, adIndex, adCount));
            adIndexText.setTextColor(Color.WHITE);
            adIndexText.setGravity(Gravity.CENTER);
            adIndexText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            adIndexText.setIncludeFontPadding(false);
            adIndexText.setBackground(getResources().getDrawable(R.drawable.qy_bg_corners50_stroke1_white40_solid_black));
            adIndexText.setShadowLayer(1.5f, 0, 0, Color.BLACK);
            adIndexText.setPadding(
                    DensityUtil.dpToPx(getContext(), 12),
                    DensityUtil.dpToPx(getContext(), 6),
                    DensityUtil.dpToPx(getContext(), 12),
                    DensityUtil.dpToPx(getContext(), 6));
            // Its id has no branch in onClick, so a tap on it only updates the debounce time.
            adIndexText.setOnClickListener(this);
        }

        // Children added earlier sit below later ones, so the player is at the back unless
        // bringToFront moves it.
        addView(videoPlayer);

        // Gradient overlay only for codes 3 and 4 on app-promotion ads, half the screen height
        // tall; updateConstraints uses the same condition to pin it to the bottom.
        if ((layoutType == 4 || layoutType == 3) && adItem.isAppPromotion()) {
            View overlay = new View(activity);
            overlay.setId(R.id.qy_trueview_gradient_overlay);
            int[] colors = {0x0001050D, 0xB301050D};
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            overlay.setBackground(drawable);
            addView(overlay, new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.getScreenHeight(activity) / 2));
        }

        // The card receives state 4 with the layout code here; finishAd later sends state 8.
        cardView.setLayoutState(4, layoutType);

        addView(cardView);
        // Volume button is a 30 dp square; the same size is set again in updateConstraints.
        addView(volumeImage, new ConstraintLayout.LayoutParams(
                DensityUtil.dpToPx(activity, 30),
                DensityUtil.dpToPx(activity, 30)));
        if (adIndexText != null) {
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            addView(adIndexText, lp);
        }
        addView(countDownButton, new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dpToPx(activity, 30)));
        addView(adBadge);
        // Constraints.LayoutParams extends ConstraintLayout.LayoutParams, so the bar is laid out
        // like the other children.
        if (progressBar != null)
            addView(progressBar, new Constraints.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(activity, 1)));

        // 初始化滑动引导视图
        if (layoutType != 15 && layoutType != 14 && layoutType != 18 && adConfig.allowsSlide()) {
            if (layoutType == 11 || layoutType == 12 || layoutType == 3 || layoutType == 4) {
                cardSlideView = new SlideGuideView(activity);
                cardSlideView.setId(R.id.qy_card_slide_view);
                cardSlideView.setVisibility(INVISIBLE);
                addView(cardSlideView, new ConstraintLayout.LayoutParams(
                        DensityUtil.dpToPx(activity, 100),
                        DensityUtil.dpToPx(activity, 100)));

                // The caption starts empty and, like the guide, invisible until setViewsVisibility
                // shows them.
                cardSlideDesc = new TextView(activity);
                cardSlideDesc.setId(R.id.qy_card_slide_desc);
                cardSlideDesc.setText("");
                cardSlideDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                cardSlideDesc.setTextColor(Color.WHITE);
                cardSlideDesc.setVisibility(INVISIBLE);
                addView(cardSlideDesc, new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        // Must run after all addView calls, because the ConstraintSet clones the current children.
        updateConstraints(layoutType);
        setKeepScreenOn(true);

        // Runs last, since it finds views by id that must already be attached.
        bindClickListeners();
    }

    public final void updateConstraints(int layoutType) {

        // clone copies the constraints of every child, so each view below is cleared and rebuilt;
        // children not rebuilt keep their cloned constraints.
        ConstraintSet cs = new ConstraintSet();
        cs.clone(this);

        int playerId = R.id.qy_trueview_player;
        cs.clear(playerId);

        // The player's placement depends on the index ClickModeChecker derives from the layout
        // code; the card switch below uses the same index.
        switch (ClickModeChecker.toLayoutIndex(layoutType)) {
            // Full width pinned to the top with vertical bias 0, height left to constraints.
            case 0:
            case 10:
            case 13:
                // 播放器贴顶
                cs.constrainWidth(playerId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                cs.constrainHeight(playerId, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
                cs.setDimensionRatio(playerId, "");
                cs.connect(playerId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(playerId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.connect(playerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.setVerticalBias(playerId, 0f);
                break;
            // Full width, centered between top and bottom.
            case 1:
                cs.constrainWidth(playerId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                cs.constrainHeight(playerId, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
                cs.connect(playerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                cs.connect(playerId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(playerId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.setDimensionRatio(playerId, "");
                break;
            // Width between left and right edges and full height, pushed left of center by bias
            // 0.38.
            case 3:
            case 19:
                cs.constrainWidth(playerId, 0);
                cs.constrainHeight(playerId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                cs.connect(playerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                cs.connect(playerId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(playerId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.setDimensionRatio(playerId, "");
                cs.setHorizontalBias(playerId, 0.38f);
                break;
            // Full width from the top down to the card's top edge, so card and player share the
            // height.
            case 4:
                cs.constrainWidth(playerId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                cs.constrainHeight(playerId, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
                cs.setDimensionRatio(playerId, "");
                cs.connect(playerId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(playerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.BOTTOM, R.id.qy_card_view, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                break;
            // Both sizes match constraints between the top and the card's top edge.
            case 5:
            case 8:
            case 9:
                cs.constrainWidth(playerId, 0);
                cs.constrainHeight(playerId, 0);
                cs.connect(playerId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(playerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.BOTTOM, R.id.qy_card_view, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                break;
            // Player fills the left side up to the card's left edge, full height.
            case 6:
                cs.constrainWidth(playerId, 0);
                cs.constrainHeight(playerId, 0);
                cs.connect(playerId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(playerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                cs.connect(playerId, ConstraintSet.RIGHT, R.id.qy_card_view, ConstraintSet.LEFT);
                break;
            // Same left-of-card placement but with a full-parent height.
            case 7:
                cs.constrainWidth(playerId, 0);
                cs.constrainHeight(playerId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                cs.setDimensionRatio(playerId, "");
                cs.connect(playerId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(playerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                cs.connect(playerId, ConstraintSet.RIGHT, R.id.qy_card_view, ConstraintSet.LEFT);
                break;
            // Full width, with vertical bias 0.38 lifting the player above center.
            case 11:
            case 14:
                cs.constrainWidth(playerId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                cs.constrainHeight(playerId, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
                cs.connect(playerId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.connect(playerId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                cs.connect(playerId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(playerId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.setDimensionRatio(playerId, "");
                cs.setVerticalBias(playerId, 0.38f);
                break;
            // Unknown indexes fill the parent with no connections.
            default:
                cs.constrainWidth(playerId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                cs.constrainHeight(playerId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                break;
        }

        // --- Gradient overlay constraints (only when present) ---
        if ((layoutType == 4 || layoutType == 3) && adItem.isAppPromotion()) {
            int overlayId = R.id.qy_trueview_gradient_overlay;
            cs.clear(overlayId);
            cs.constrainWidth(overlayId, ConstraintLayout.LayoutParams.MATCH_PARENT);
            cs.constrainHeight(overlayId, DensityUtil.getScreenHeight(activity) / 2);
            cs.connect(overlayId, ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM);
        }

        // 卡片层布局约束
        int cardId = R.id.qy_card_view;
        // Card constraints are rebuilt for the same index as the player.
        cs.clear(cardId);
        switch (ClickModeChecker.toLayoutIndex(layoutType)) {

            // Card covers the whole view with a black background.
            case 1:
                cardView.setBackgroundColor(Color.BLACK);
                cs.constrainWidth(cardId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                cs.constrainHeight(cardId, ConstraintLayout.LayoutParams.MATCH_PARENT);
                break;

            // Card is 130 dp tall with its top at the parent's bottom, so it starts off screen; it
            // spans from the volume button to the countdown button and slides up 135 dp over 800
            // ms.
            case 2:
            case 3:
                cs.constrainWidth(cardId, 0);
                cs.constrainHeight(cardId, DensityUtil.dpToPx(activity, 130));
                cs.connect(cardId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                cs.connect(cardId, ConstraintSet.RIGHT, R.id.qy_count_down_btn, ConstraintSet.RIGHT);
                cs.connect(cardId, ConstraintSet.LEFT, R.id.qy_video_voice_img, ConstraintSet.LEFT);
                cardView.getBackground().setAlpha(240);
                AnimatorHelper.animateProperty(cardView, "translationY", 0f,
                        -DensityUtil.dpToPx(activity, 135),
                        800);
                break;

            // Card fills from the player's bottom to the parent's bottom; with the player bound to
            // the card's top the two form a vertical chain.
            case 4:
            case 5:
                cs.constrainWidth(cardId, 0);
                cs.constrainHeight(cardId, 0);
                cs.connect(cardId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(cardId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.connect(cardId, ConstraintSet.TOP, playerId, ConstraintSet.BOTTOM);
                cs.connect(cardId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                break;

            // Card fills the space right of the player, full height.
            case 6:
            case 7:
                cs.constrainWidth(cardId, 0);
                cs.constrainHeight(cardId, 0);
                cs.connect(cardId, ConstraintSet.LEFT, playerId, ConstraintSet.RIGHT);
                cs.connect(cardId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.connect(cardId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                cs.connect(cardId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                break;

            // Height is what is left under a 16:9 full-width player and the status bar: screen
            // 2400, status bar 100, width 1080 gives 2400 - 100 - 607 = 1693.
            case 8:
                cs.constrainWidth(cardId, 0);
                int remainHeight1 = DensityUtil.getScreenHeight(activity) - DensityUtil.getStatusBarHeight(activity)
                        - activity.getResources().getDisplayMetrics().widthPixels * 9 / 16;
                cs.constrainHeight(cardId, remainHeight1);
                cs.connect(cardId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(cardId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.connect(cardId, ConstraintSet.TOP, playerId, ConstraintSet.BOTTOM);
                cs.connect(cardId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                break;

            // 40% of the screen height, e.g. 2400 gives 960, below the player.
            case 9:
                cs.constrainWidth(cardId, 0);
                cs.constrainHeight(cardId, DensityUtil.getScreenHeight(activity) * 4 / 10);
                cs.connect(cardId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(cardId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.connect(cardId, ConstraintSet.TOP, playerId, ConstraintSet.BOTTOM);
                cs.connect(cardId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                break;

            // Sized to content above the badge, right-aligned with the countdown button, and slid
            // in from 430 dp to the right over 800 ms.
            case 12:
                cs.constrainWidth(cardId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                cs.constrainHeight(cardId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                cs.connect(cardId, ConstraintSet.BOTTOM, R.id.qy_ad_badge, ConstraintSet.TOP);
                cs.connect(cardId, ConstraintSet.RIGHT, R.id.qy_count_down_btn, ConstraintSet.RIGHT);
                cardView.getBackground().setAlpha(240);
                AnimatorHelper.animateProperty(cardView, "translationX", DensityUtil.dpToPx(activity, 430),
                        0f,
                        800);
                break;

            // Fixed 335 dp wide card, placed and animated like the case above.
            case 15:
            case 16:
            case 17:
                cs.constrainWidth(cardId, DensityUtil.dpToPx(activity, 335));
                cs.constrainHeight(cardId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                cs.connect(cardId, ConstraintSet.BOTTOM, R.id.qy_ad_badge, ConstraintSet.TOP);
                cs.connect(cardId, ConstraintSet.RIGHT, R.id.qy_count_down_btn, ConstraintSet.RIGHT);
                cardView.getBackground().setAlpha(240);
                AnimatorHelper.animateProperty(cardView, "translationX", DensityUtil.dpToPx(activity, 430),
                        0f,
                        800);
                break;

            // Ad type 2 is treated as landscape; both branches round the card corners by 17.5 dp.
            case 18:
            case 19: {
                boolean isLandscape = this.adType == 2;
                boolean isPad = DensityUtil.isTablet(activity);

                DensityUtil.setCornerRadius(cardView, (float) DensityUtil.dpToPx(activity, 17.5f));
                // On a portrait phone the card is a bottom bar, 175 dp tall, with 12 dp side
                // margins and 49 dp above the bottom.
                if (!isLandscape && !isPad) {
                    // 竖屏且非 Pad：底部通栏，高 175，左右各 12 dp
                    cs.constrainWidth(cardId, 0);
                    cs.constrainHeight(cardId, DensityUtil.dpToPx(activity, 175));
                    cs.connect(cardId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    cs.connect(cardId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    cs.connect(cardId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    int margin = DensityUtil.dpToPx(activity, 12);
                    cs.setMargin(cardId, ConstraintSet.LEFT, margin);
                    cs.setMargin(cardId, ConstraintSet.RIGHT, margin);
                    cs.setMargin(cardId, ConstraintSet.BOTTOM, DensityUtil.dpToPx(activity, 49));
                    break;
                }
                // 横屏或 Pad：居右展示，宽 351 高 WRAP_CONTENT
                cs.constrainWidth(cardId, DensityUtil.dpToPx(activity, 351));
                cs.constrainHeight(cardId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                cs.connect(cardId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.connect(cardId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                cs.setMargin(cardId, ConstraintSet.RIGHT, 24);
                cs.setMargin(cardId, ConstraintSet.BOTTOM, 22);
                break;
            }

            // Full-width card 16 dp in from each side and 26 dp above the bottom; it is moved one
            // screen width left before the 700 ms slide in, so it does not show at 0 first.
            default: {
                cs.constrainWidth(cardId, 0);
                cs.constrainHeight(cardId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                cs.connect(cardId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                cs.connect(cardId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                cs.connect(cardId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                cs.setMargin(cardId, ConstraintSet.LEFT, DensityUtil.dpToPx(activity, 16));
                cs.setMargin(cardId, ConstraintSet.RIGHT, DensityUtil.dpToPx(activity, 16));
                cs.setMargin(cardId, ConstraintSet.BOTTOM, DensityUtil.dpToPx(activity, 26));
                cardView.setTranslationX(-activity.getResources().getDisplayMetrics().widthPixels);
                AnimatorHelper.animateProperty(cardView, "translationX", -activity.getResources().getDisplayMetrics().widthPixels,
                        0f,
                        700);
                break;
            }
        }

        // Volume button sits 12 dp from the left, top-aligned with the countdown button.
        int volumeId = R.id.qy_video_voice_img;
        cs.clear(volumeId);
        cs.constrainWidth(volumeId, DensityUtil.dpToPx(activity, 30));
        cs.constrainHeight(volumeId, DensityUtil.dpToPx(activity, 30));
        cs.connect(volumeId, ConstraintSet.LEFT, this.getId(), ConstraintSet.LEFT);
        cs.connect(volumeId, ConstraintSet.TOP, R.id.qy_count_down_btn, ConstraintSet.TOP);
        cs.setMargin(volumeId, ConstraintSet.LEFT, DensityUtil.dpToPx(activity, 12));

        // 广告序号位于倒计时按钮左侧
        if (adIndexText != null) {
            // Height 0 between the countdown button's top and bottom makes the label as tall as
            // that button, 8 dp to its left.
            int idxId = R.id.qy_trueview_ad_index;
            cs.clear(idxId);
            cs.constrainWidth(idxId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            cs.constrainHeight(idxId, 0);
            cs.connect(idxId, ConstraintSet.RIGHT, R.id.qy_count_down_btn, ConstraintSet.LEFT);
            cs.connect(idxId, ConstraintSet.TOP, R.id.qy_count_down_btn, ConstraintSet.TOP);
            cs.connect(idxId, ConstraintSet.BOTTOM, R.id.qy_count_down_btn, ConstraintSet.BOTTOM);
            cs.setMargin(idxId, ConstraintSet.RIGHT, DensityUtil.dpToPx(activity, 8));
        }

        // Top-right corner with 12 dp margins; the volume button, index label and some card
        // layouts anchor to it.
        int countDownId = R.id.qy_count_down_btn;
        cs.clear(countDownId);
        cs.constrainWidth(countDownId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        cs.constrainHeight(countDownId, DensityUtil.dpToPx(activity, 30));
        cs.connect(countDownId, ConstraintSet.RIGHT, this.getId(), ConstraintSet.RIGHT);
        cs.connect(countDownId, ConstraintSet.TOP, this.getId(), ConstraintSet.TOP);
        cs.setMargin(countDownId, ConstraintSet.RIGHT, DensityUtil.dpToPx(activity, 12));
        cs.setMargin(countDownId, ConstraintSet.TOP, DensityUtil.dpToPx(activity, 12));

        // Badge sits at the bottom, left-aligned with the volume button, 8 dp up.
        int badgeId = R.id.qy_ad_badge;
        cs.clear(badgeId);
        cs.constrainWidth(badgeId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        cs.constrainHeight(badgeId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        cs.connect(badgeId, ConstraintSet.LEFT, volumeId, ConstraintSet.LEFT);
        cs.connect(badgeId, ConstraintSet.BOTTOM, this.getId(), ConstraintSet.BOTTOM);
        cs.setMargin(badgeId, ConstraintSet.BOTTOM, DensityUtil.dpToPx(activity, 8));

        // A 1 dp bar across the top edge.
        if (progressBar != null) {
            int progressId = R.id.qy_trueview_progress;
            cs.clear(progressId);
            cs.constrainWidth(progressId, ConstraintLayout.LayoutParams.MATCH_PARENT);
            cs.constrainHeight(progressId, DensityUtil.dpToPx(activity, 1));
            cs.connect(progressId, ConstraintSet.TOP, this.getId(), ConstraintSet.TOP);
        }

        // --- Card-slide position constraints ---
        if (layoutType != 15 && layoutType != 14 && layoutType != 18 && adConfig.allowsSlide()) {
            if (layoutType == 11 || layoutType == 12 || layoutType == 3 || layoutType == 4) {
                // For codes 11 and 12 the guide and caption stack directly above the card, caption
                // 10 dp above it and guide 5 dp above the caption.
                if (layoutType == 11 || layoutType == 12) {
                    int slideViewId = R.id.qy_card_slide_view;
                    cs.clear(slideViewId);
                    cs.constrainWidth(slideViewId, DensityUtil.dpToPx(activity, 100));
                    cs.constrainHeight(slideViewId, DensityUtil.dpToPx(activity, 100));
                    int slideDescId = R.id.qy_card_slide_desc;
                    cs.connect(slideViewId, ConstraintSet.BOTTOM, slideDescId, ConstraintSet.TOP);
                    cs.connect(slideViewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    cs.connect(slideViewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    cs.setMargin(slideViewId, ConstraintSet.BOTTOM, DensityUtil.dpToPx(activity, 5));

                    cs.clear(slideDescId);
                    cs.constrainWidth(slideDescId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    cs.constrainHeight(slideDescId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    cs.connect(slideDescId, ConstraintSet.BOTTOM, cardId, ConstraintSet.TOP);
                    cs.connect(slideDescId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    cs.connect(slideDescId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    cs.setMargin(slideDescId, ConstraintSet.BOTTOM, DensityUtil.dpToPx(activity, 10));
                } else {
                    // For codes 3 and 4 guide and caption form a packed chain centered in the
                    // whole view.
                    int slideViewId = R.id.qy_card_slide_view;
                    cs.clear(slideViewId);
                    cs.constrainWidth(slideViewId, DensityUtil.dpToPx(activity, 100));
                    cs.constrainHeight(slideViewId, DensityUtil.dpToPx(activity, 100));
                    int slideDescId = R.id.qy_card_slide_desc;
                    cs.connect(slideViewId, ConstraintSet.BOTTOM, slideDescId, ConstraintSet.TOP);
                    cs.connect(slideViewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    cs.connect(slideViewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    cs.connect(slideViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    cs.setVerticalChainStyle(slideViewId, ConstraintSet.CHAIN_PACKED);
                    cs.setMargin(slideViewId, ConstraintSet.BOTTOM, DensityUtil.dpToPx(activity, 5));

                    cs.clear(slideDescId);
                    cs.constrainWidth(slideDescId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    cs.constrainHeight(slideDescId, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    cs.connect(slideDescId, ConstraintSet.TOP, slideViewId, ConstraintSet.BOTTOM);
                    cs.connect(slideDescId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    cs.connect(slideDescId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    cs.connect(slideDescId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    cs.setMargin(slideDescId, ConstraintSet.BOTTOM, DensityUtil.dpToPx(activity, 10));
                }
            }
        }

        // Applying replaces the layout params of every child from the set.
        cs.applyTo(this);

        // 防止卡片过大
        ConstraintLayout.LayoutParams alp = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
        if (layoutType == 13) {
            alp.matchConstraintMaxWidth = DensityUtil.dpToPx(activity, 420);
            alp.matchConstraintMinWidth = DensityUtil.dpToPx(activity, 320);
            cardView.setLayoutParams(alp);
        }

        // In code 2 the player is raised above the card and other children.
        if (layoutType == 2)
            videoPlayer.bringToFront();
    }

    /**
     * 广告点击外联处理
     */
    public final void handleAdClick(ClickBean clickEvent) {
        // A click with no action counts as a graphic click.
        EventType clickType = clickEvent.clickAction == null ? EventType.GRAPHIC : clickEvent.clickAction;
        // Action type 0 only reports stat event 61; no reward, jump or onAdClick follows.
        if (clickType.actionType == 0) {
            reportClick(clickEvent);
            return;
        }

        // A single-button display survives the click because the reward-only branch below still
        // uses it.
        if (adController != null && !(adController instanceof SingleButtonDisplay)) {
            adController.destroy();
        }
        // && binds before ||: reward when a positive threshold has been reached, e.g. 16 of 15
        // seconds, or when the countdown already finished.
        if (maxPlaySeconds > 0 && showCount >= maxPlaySeconds ||
                countDownFinished.get()) {
            verifyReward(1);
        }
        // 外跳时记录时间，返回后按停留时长判断是否发奖
        if (adConfig.stayRewardMode == 1) {
            int state = rewardState;
            if (state != 1 && state != 2) {
                if (rewardState == 5) {
                    requestCoinReward();
                }
            } else if (!adItem.isRewardOnly()) {
                // For deliverType 3, the jump time is recorded and a log event sent only when
                // isNotInstalled returns true for the creative's apkName; otherwise a toast with
                // the app name is shown and no time is recorded.
                if (adItem.deliverType == 3) {
                    if (IntentLauncher.isNotInstalled(adItem.getCreative().optString("apkName"))) {
                        String message = adItem.getCreative().optString("apkName") + " not exist";
                        LogDispatcher.INSTANCE.post(new LogEvent("ssp_reward", message, null));
                        externalJumpTime = SystemClock.elapsedRealtime();
                    } else {
                        ToastUtil.show(AppContext.context, "" + adItem.appName + "",
                                3000);
                    }
                } else {
                    externalJumpTime = SystemClock.elapsedRealtime();
                }
            } else {
                externalJumpTime = SystemClock.elapsedRealtime();
            }
        }

        // Attaches the down-event coordinates once, so a later click with no new touch, such as
        // from a dialog, does not reuse them.
        if (touchPending) {
            touchPending = false;
            clickEvent.updateCoordinates(touchDownX, touchDownY, touchCurrentX, touchCurrentY);
            clickEvent.clickPosition = rawTouchX + "_" + rawTouchY;
        }

        // Download state and apk name come from the card's download button, or 0 and null when it
        // has none.
        if (cardView != null) {
            DownloadButtonView downloadButton = cardView.downloadButton;
            clickEvent.setClickState(downloadButton != null ? downloadButton.getDownloadState() : 0);
            DownloadButtonView apkButton = cardView.downloadButton;
            clickEvent.apkName = apkButton != null ? apkButton.getApkName() : null;
        }

        clickEvent.view = this;
        // Stat events 21 and 19 share the same click params; reportClick then adds event 61.
        StatsReporter.getInstance().report(21, adItem, AdUtils.buildClickParams(clickEvent, this));
        StatsReporter.getInstance().report(19, adItem, AdUtils.buildClickParams(clickEvent, this));
        reportClick(clickEvent);
        if (!adItem.isRewardOnly()) {
            // A result of -1 ends handling before onAdClick; a result of 4 also reports event 25.
            int handleStatus = ClickActionHandler.handleClickAction(activity, adItem, clickEvent);
            if (handleStatus == -1) {
                return;
            }
            if (handleStatus == 4) {
                StatsReporter.getInstance().report(25, adItem, null);
            }
        } else {
            // For reward-only ads a shown single-button display has its countdown cancelled and
            // its click time stamped.
            AdDisplay controller = adController;
            if (controller instanceof SingleButtonDisplay && ((BaseRewardView) controller).shown) {
                BaseRewardView singleBtn = (SingleButtonDisplay) controller;
                CountdownTimer timer = singleBtn.timer;
                if (timer != null) {
                    timer.cancel();
                    singleBtn.timer = null;
                }
                singleBtn.lastClickTime = SystemClock.elapsedRealtime();
            }
        }
        ((RewardAdListener) adCallback).onAdClick();
    }

    public final void reportRewardVerify(int verifyType) {
        // Runs once, and never for verify type 0 when skipRewardMode is 1; verifyReward calls it
        // only for rewardMode 1.
        if ((verifyType != 0 || adItem.config.skipRewardMode != 1) && rewardReported.compareAndSet(false, true)) {
            // Event 26 is reported only for a single ad.
            if (isSingleAd()) {
                StatsReporter.getInstance().report(26, adItem, null);
            }
            HashMap<String, Object> rewardInfo = new HashMap<>();
            rewardInfo.put("verifyType", "");
            // checkInfo is looked up under the key ReportTypeHelper gives for 14, or null when the
            // ad has no map.
            rewardInfo.put("checkInfo",
                    adItem.checkInfoMap != null ? adItem.checkInfoMap.get(ReportTypeHelper.getKey(14)) : null);
            rewardInfo.put("impressionId", adItem.impressionId);
            // Amount and message are added only when set, so listeners must handle missing keys.
            if (adItem.rewardAmount > 0) {
                rewardInfo.put("rewardAmount", "" + adItem.rewardAmount);
            }
            if (!TextUtils.isEmpty(adItem.rewardMsg)) {
                rewardInfo.put("rewardMsg", adItem.rewardMsg);
            }
            rewardInfo.put("risk", PlaybackState.getInstance().status);
            ((RewardAdListener) adCallback).onTemplateRewardVerify(rewardInfo);
        }
    }

    public final void resumeTimer() {
        if (lifecycleHelper != null && !adFinished.get()) {
            // The timer starts only before finish, while the view is visible, and not when a ready
            // controller of type 1 is showing.
            if ((adController == null || !adController.isReady() || adController.getAdType() != 1) && visible) {
                lifecycleHelper.start();
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event is recorded; moves and ups pass through unchanged and the event is
        // always dispatched to children.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPending = true;
            touchDownX = event.getX();
            touchDownY = event.getY();
            touchCurrentX = event.getX();
            touchCurrentY = event.getY();
            rawTouchX = (int) event.getRawX();
            rawTouchY = (int) event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }

    public void release() {
        try {
            // Teardown order: stop card animations and transitions, then dismiss the dialog and
            // release player, controller and card.
            if (!released) {
                if (cardView != null) {
                    cardView.animate().cancel();
                    cardView.clearAnimation();
                }

                TransitionManager.endTransitions(this);
                if (rewardDialog != null)
                    rewardDialog.dismiss();

                if (videoPlayer != null)
                    videoPlayer.release();

                if (adController != null)
                    adController.destroy();

                if (cardView != null)
                    cardView.release();

                // Set only after every step succeeds, so after an exception a later call runs the
                // whole teardown again.
                released = true;
            }
        } catch (Exception e) {
            // Errors are logged with the ad id instead of being thrown to the caller.
            Logger.error("ssp_reward", adItem.adId + " destroy error", e);
        }
    }

    public final void setViewsVisibility(int visibility) {
        // After finish, requests to show (0 is VISIBLE) are ignored, while hiding still works.
        if (!adFinished.get() || visibility != 0) {
            if (volumeImage != null && adShown)
                volumeImage.setVisibility(visibility);
            if (cardSlideView != null)
                cardSlideView.setVisibility(visibility);
            if (cardSlideDesc != null)
                cardSlideDesc.setVisibility(visibility);
        }
    }

    public final int getElapsedSeconds() {
        // Whole seconds since the first show, truncated: 12.7 s gives 12; 0 before any show.
        return showStartTime > 0 ? (int) ((SystemClock.elapsedRealtime() - showStartTime) / 1000) : 0;
    }

    public final boolean isSingleAd() {
        // true for the single or last ad of a sequence.
        return adIndex == adCount;
    }

    public final void closeAd() {
        // With closeRewardMode 1 closing before the countdown finishes still grants the reward,
        // once, through the flag shared with verifyReward.
        if (adItem.config.closeRewardMode == 1 && !countDownFinished.get() && rewardVerified.compareAndSet(false, true)) {
            HashMap<String, Object> rewardInfo = new HashMap<>();
            rewardInfo.put("verifyType", "real");
            rewardInfo.put("risk", PlaybackState.getInstance().status);
            rewardInfo.put("impressionId", adItem.impressionId);
            if (adItem.rewardAmount > 0) {
                rewardInfo.put("rewardAmount", "" + adItem.rewardAmount);
            }
            if (!TextUtils.isEmpty(adItem.rewardMsg)) {
                rewardInfo.put("rewardMsg", adItem.rewardMsg);
            }
            ((RewardAdListener) adCallback).onRewardVerify(rewardInfo);
        }
        // Close stat 64 is sent once and carries the elapsed seconds plus markers for rewards
        // already reported; the erwd:1 marker means stay reward event 63 was sent.
        if (closeStatReported.compareAndSet(false, true)) {
            int elapsed = getElapsedSeconds();
            HashMap<String, String> stats = new HashMap<>();
            StringBuilder builder = new StringBuilder("");
            builder.append(elapsed);
            builder.append(";");
            if (rewardStatReported.get()) {
                builder.append("");
            }
            if (externalRewardReported.get()) {
                builder.append("erwd:1;");
            }
            stats.put("extCustom", builder.toString());
            EventReporter.getInstance().report(64, adItem, stats);
        }
        ((RewardAdListener) adCallback).onAdClose();
    }

    /** A button of the exit dialog: its click or close is handled like any touch on the ad. */
    public final void onExitDialogClick(ClickBean clickBean) {
        handleAdClick(clickBean);
    }

    public final void reportShow() {
        // Runs once; it also starts the clock behind getElapsedSeconds and reports the view's
        // location and width_height.
        if (showReported.compareAndSet(false, true)) {
            showStartTime = SystemClock.elapsedRealtime();
            HashMap<String, String> custom = new HashMap<>(4);
            custom.put(ReportKeys.KEY_VIEW_COORDINATE.key, AdUtils.getViewLocation(this));
            custom.put(ReportKeys.KEY_AD_VIEW_RECT.key, this.getWidth() + "_" + this.getHeight());
            StatsReporter.getInstance().report(12, adItem, custom);
            EventReporter.getInstance().report(60, adItem, null);
            ((RewardAdListener) adCallback).onAdShow();
        }
    }

    public void handleComplete() {
        // verifyReward with action 0 comes before finishAd so the countdown and reward state
        // settle before the end screen is built.
        verifyReward(0);
        finishAd();
        // Stat events 18 and 17 and onAdComplete fire on each call; only verifyReward and finishAd
        // guard themselves.
        StatsReporter.getInstance().report(18, adItem, null);
        StatsReporter.getInstance().report(17, adItem, null);
        ((RewardAdListener) adCallback).onAdComplete();
    }

    public final void requestCoinReward() {
        TrackingReporter reportHelper = TrackingReporter.getInstance();
        AdData itemData = this.adItem;
        CoinRewardListener listener = new CoinRewardListener(this);
        // URLs of kind 1 from the ad's tracking group; a missing group leaves the list null.
        TrackingGroup provider = (TrackingGroup) itemData.trackingGroups.get("");
        List urls;
        if (provider != null) {
            urls = provider.getUrls(1, itemData);
        } else {
            urls = null;
        }
        // 有发奖地址时请求接口领取金币
        if (urls != null && !urls.isEmpty()) {
            String url = (String) urls.get(0);
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.tag = "";
            if (url != null) {
                builder.url = url;
            }
            // Three timeout values in ms are given to the request.
            builder.timeouts = new int[]{5000, 10000, 20000};
            builder.callback = new CoinRewardCallback(reportHelper, itemData, url, listener);
            HttpRequest request = new HttpRequest(builder);
            HttpClient client = HttpClient.getInstance();
            TaskExecutor.INSTANCE.execute(new RequestTask(client, request));
            return;
        }
        // 否则展示手动领取入口
        AdData data = this.adItem;
        CoinConfig rewardCfg = this.adConfig.coinConfig;
        AdListener callback;
        // Same lazy shared-callback pattern as loadAdType and initRewardController; the lock keeps
        // two callers from creating two instances.
        synchronized (this) {
            callback = rewardHelper;
            if (callback == null) {
                callback = new AdListener(this);
                rewardHelper = callback;
            }
        }
        ManualRewardDisplay controller = new ManualRewardDisplay(this, data, rewardCfg, callback);
        if (adController != null)
            adController.destroy();
        adController = controller;
        controller.showClaimButton();
        // State 5 makes the next click in stay-reward mode retry requestCoinReward.
        rewardState = 5;
        cardView.updateRewardState(5, (long) this.durationSeconds);
        ToastUtil.show(activity, "金币下发失败，请点击下方按钮手动领取。",
                3000);
        // Error event 68 records that the automatic coin request was not possible.
        TrackingReporter.reportError(68, adItem, "", null, null, "");
    }

    public void onAdVisible() {
        // adShown must be set before setViewsVisibility, which checks it for the volume button.
        adShown = true;
        setViewsVisibility(VISIBLE);
        reportShow();
        StatsReporter.getInstance().report(13, adItem, null);
    }

    public void bindClickListeners() {
        // These ids live inside the countdown button and card, so they are found after the
        // children are added; each may be absent.
        View countDownDesc = findViewById(R.id.qy_count_down_desc);
        if (countDownDesc != null)
            countDownDesc.setOnClickListener(this);

        View countClose = findViewById(R.id.qy_count_down_close);
        if (countClose != null)
            countClose.setOnClickListener(this);

        View downloadCardBtn = findViewById(R.id.qy_card_download_btn);
        if (downloadCardBtn != null)
            downloadCardBtn.setOnClickListener(this);

        // With a slide guide the host and card take the touch listener and get no click listener
        // here; otherwise the host handles clicks and the card only in interactive style 1.
        if (cardSlideView != null) {
            this.setOnTouchListener(touchListener);
            cardView.setOnTouchListener(touchListener);
        } else {
            this.setOnClickListener(this);
            if (interactiveStyle == 1)
                cardView.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        // Clicks within 500 ms of the last accepted one are dropped: one at 1000 ms blocks one at
        // 1400 ms but not one at 1600 ms.
        if (now - lastClickTime < 500L)  // 500ms 防抖
            return;

        lastClickTime = now;

        int id = view.getId();
        boolean isFinished = adFinished.get();
        String extCustom = isFinished ? "" : "";

        AdEventData clickEvent;

        if (id == R.id.qy_trueview_view) {
            // interactiveStyle==0 时点击整个视图视为点击播放器
            if (interactiveStyle == 0) {
                clickEvent = new AdEventData();
                clickEvent.view = view;
                clickEvent.eventType = EventType.PLAYER;
                clickEvent.viewName = extCustom.concat("player");
                clickEvent.coordinates = AdUtils.getViewLocation(view);
                handleAdClick(new ClickBean(clickEvent));
            } else if (adItem.isPlayerPausable()) {
                // 暂停、继续播放
                AdView player = videoPlayer;
                if (player.paused) {
                    player.paused = false;
                    player.setControlsVisibility(8);
                    ImageView pauseIcon = player.pauseIcon;
                    if (pauseIcon != null) {
                        pauseIcon.setVisibility(GONE);
                    }
                    player.resume();
                } else if (player.player != null) {
                    int state = player.state;
                    if (state != -1 && state != 0 && state != 1) {
                        player.paused = true;
                        ImageView pauseIcon = player.pauseIcon;
                        if (pauseIcon != null) {
                            pauseIcon.setVisibility(VISIBLE);
                        }
                        player.pause();
                    }
                }
                playerMuted = player.paused;
            }

        } else if (id == R.id.qy_video_voice_img) {
            // 点击音量按钮 ：取消静音
            if (volumeOff) {
                videoPlayer.setMute(false);
                volumeImage.setImageResource(R.drawable.qy_ic_volume_on_with_bg);
                volumeOff = false;
            }
            // 点击音量按钮 ：静音
            else {
                videoPlayer.setMute(true);
                volumeImage.setImageResource(R.drawable.qy_ic_volume_off_with_bg);
                volumeOff = true;
            }

        } else if (id == R.id.qy_card_view) {
            // 播放器、卡片交互样式下点击卡片跳转；仅按钮交互不作处理
            if (interactiveStyle < 2) {
                clickEvent = new AdEventData();
                clickEvent.view = view;
                clickEvent.eventType = EventType.GRAPHIC;
                clickEvent.viewName = extCustom.concat("graphic");
                clickEvent.coordinates = AdUtils.getViewLocation(view);
                handleAdClick(new ClickBean(clickEvent));
            }

        } else if (id == R.id.qy_card_download_btn) {
            clickEvent = new AdEventData();
            clickEvent.view = view;
            // App-promotion ads and poster cards report a download click, others a button click.
            clickEvent.eventType = adItem.isAppPromotion() ||
                    cardView instanceof PosterCardView ? EventType.DOWNLOAD : EventType.BUTTON;
            clickEvent.coordinates = AdUtils.getViewLocation(view);
            clickEvent.viewName = extCustom.concat("button");
            handleAdClick(new ClickBean(clickEvent));

        } else if (id == R.id.qy_count_down_desc) {
            // The countdown description reacts only after the countdown finished: the single ad
            // opens the reward flow, others skip to the next ad.
            if (countDownFinished.get()) {
                if (isSingleAd()) {
                    showRewardDialog(0);
                } else {
                    ((RewardAdListener) adCallback).onAdSkip();
                }
            }
        } else if (id == R.id.qy_count_down_close) {
            // The close control always goes through the reward flow with click type 1.
            showRewardDialog(1);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a ready controller is laid out again on rotation or other config changes.
        if (adController != null && adController.isReady())
            adController.relayout();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The card may consume Back first; otherwise canGoBack "0", the default when absent,
            // swallows it and any other value opens the exit flow.
            if (cardView == null || !cardView.handleBack()) {
                if ("0".equals(adItem.getCreative().optString("canGoBack", "0")))
                    return true;
                // 按下返回键
                showRewardDialog(1);
            }
            // Back is always consumed, so the activity never handles it directly.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Predicts the volume after the key press as the current music volume minus 1: at
            // volume 1 the result is 0 and the player is muted.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
            if (volume > 0) {
                videoPlayer.setMute(false);
                volumeImage.setImageResource(R.drawable.qy_ic_volume_on_with_bg);
                volumeOff = false;
            } else {
                videoPlayer.setMute(true);
                volumeImage.setImageResource(R.drawable.qy_ic_volume_off_with_bg);
                volumeOff = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            videoPlayer.setMute(false);
            volumeImage.setImageResource(R.drawable.qy_ic_volume_on_with_bg);
            volumeOff = false;
        }
        // Volume keys still reach super after the mute state is updated.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Codes 1, 11 and 14 make the player fill the view when the view is wider than 9:16, e.g.
        // 1080 x 1800; exactly 1080 x 1920 is not changed.
        if (layoutType == 11 || layoutType == 14 || layoutType == 1) {
            int selfWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int selfHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (selfWidth > 0 && selfHeight > 0 && (float) selfHeight / selfWidth < 16.0 / 9.0) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
                lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                lp.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                videoPlayer.setLayoutParams(lp);
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (adController != null) {
            // Focus changes pause and resume the controller.
            if (hasFocus) {
                adController.resume();
            } else {
                adController.pause();
            }
        }

        if (cardView != null) {
            // The card pauses when focus is lost and resumes only when no ready controller is
            // showing.
            if (!hasFocus) {
                cardView.onPause();
            } else if (hasWindowFocus()) {
                boolean adCtrlActive = adController != null && adController.isReady();
                if (!adCtrlActive)
                    cardView.onResume();
            }
        }
    }

    /**
     * 激励达成处理
     *
     * @param action 0 播放完成，1 点击或关闭，2 外跳返回后停留时间已满
     */
    public final void verifyReward(int action) {
        // Any action finishes the countdown; the button switches to the skip style unless finishAd
        // already set it to the finish state 2.
        countDownFinished.set(true);
        if (countDownButton.state <= 1) {
            countDownButton.state = 1;
            countDownButton.applyState(countDownButton.skipStyle, countDownButton.skipText);
        }

        // The reward is granted once; action 0 with skipRewardMode 1 grants nothing here, leaving
        // closeAd's close reward as the other route.
        if ((action != 0 || adItem.config.skipRewardMode != 1) && rewardVerified.compareAndSet(false, true)) {
            // 上报激励达成数据
            if (rewardStatReported.compareAndSet(false, true)) {
                int elapsedSeconds = getElapsedSeconds();
                HashMap<String, String> stats = new HashMap<>();
                stats.put("extCustom", "" + elapsedSeconds + "" + action + ";");
                EventReporter.getInstance().report(62, adItem, stats);
            }
            // rewardMode 1 also sends the template callback and adds video, album and checkInfo
            // fields.
            if (adItem.rewardMode == 1) {
                reportRewardVerify(action);
            }
            HashMap<String, Object> rewardInfo = new HashMap<>();
            rewardInfo.put("verifyType", "real");
            rewardInfo.put("risk", PlaybackState.getInstance().status);
            rewardInfo.put("impressionId", adItem.impressionId);
            if (adItem.rewardMode == 1) {
                rewardInfo.put("videoId", adSlot.getVideoId());
                rewardInfo.put("albumId", adSlot.getAlbumId());
                rewardInfo.put("checkInfo",
                        adItem.checkInfoMap != null ? adItem.checkInfoMap.get(ReportTypeHelper.getKey(14)) : null);
            }

            if (adItem.rewardAmount > 0) {
                rewardInfo.put("rewardAmount", "" + adItem.rewardAmount);
            }
            if (!TextUtils.isEmpty(adItem.rewardMsg)) {
                rewardInfo.put("rewardMsg", adItem.rewardMsg);
            }

            ((RewardAdListener) adCallback).onRewardVerify(rewardInfo);
        }
    }

    public final void finishAd() {
        // The block runs once; reportShow at the end runs on every call.
        if (adFinished.compareAndSet(false, true)) {
            // The player is released before the end screen replaces it.
            if (videoPlayer != null)
                videoPlayer.release();

            setViewsVisibility(INVISIBLE);

            cardView.onAdFinish();

            if (adController != null)
                adController.destroy();

            // Fills the secondary progress to 100 so the bar shows complete.
            setProgress(100, true);
            if (countDownButton.state != 2) {
                countDownButton.state = 2;
                countDownButton.applyState(countDownButton.finishStyle, countDownButton.finishText);
            }

            // The end card layout is chosen per layout index, as in updateConstraints.
            switch (ClickModeChecker.toLayoutIndex(layoutType)) {
                case 0:
                case 5:
                case 10:
                case 11:
                case 13:
                // Card placed below this view, full width, then lifted by (width / 0.82 + screen
                // height) / 2: width 1080 and screen 2400 give about 1858 px up over 500 ms.
                case 14: {
                    cardView.setBackgroundColor(Color.WHITE);
                    ConstraintLayout.LayoutParams p =
                            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                    p.topToBottom = R.id.qy_trueview_view;
                    p.leftToLeft = R.id.qy_trueview_view;
                    p.rightToRight = R.id.qy_trueview_view;
                    p.dimensionRatio = "";
                    cardView.setLayoutParams(p);
                    DensityUtil.setCornerRadius(cardView, (float) DensityUtil.dpToPx(activity, 0f));
                    cardView.getBackground().setAlpha(240);
                    cardView.setTranslationX(0f);
                    cardView.setTranslationY(0f);
                    float screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                    AnimatorHelper.animateProperty(cardView, "translationY", 0f,
                            -(getWidth() / 0.82f + screenHeight) / 2f,
                            500);
                    break;
                }
                // Player shrinks to full width at 16:9 at the top, e.g. 1080 x 607, with the card
                // under it; the card starts transparent and a 500 ms transition targets the
                // player.
                case 1: {
                    cardView.setBackgroundColor(Color.WHITE);
                    ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                    p.topToBottom = R.id.qy_trueview_player;
                    p.bottomToBottom = R.id.qy_trueview_view;
                    cardView.setLayoutParams(p);
                    // 播放器缩小为 16:9 置顶
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone(this);
                    cs.clear(R.id.qy_trueview_player);
                    cs.constrainWidth(R.id.qy_trueview_player, activity.getResources().getDisplayMetrics().widthPixels);
                    cs.constrainHeight(R.id.qy_trueview_player, activity.getResources().getDisplayMetrics().widthPixels * 9 / 16);
                    cs.connect(R.id.qy_trueview_player, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    cs.connect(R.id.qy_trueview_player, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                    cs.connect(R.id.qy_trueview_player, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                    cs.setDimensionRatio(R.id.qy_trueview_player, "");
                    cs.applyTo(this);
                    cardView.setAlpha(0f);
                    TransitionSet transition = new AutoTransition();
                    transition.setDuration(500);
                    transition.addTarget(R.id.qy_trueview_player);
                    transition.addListener(new PlayerTransitionListener(this));
                    TransitionManager.beginDelayedTransition(this, transition);
                    break;
                }
                // A 307 dp card is placed just right of this view, off screen, then slid left 307
                // dp over 500 ms.
                case 2:
                case 3:
                case 15:
                case 16: {
                    cardView.setBackgroundColor(Color.WHITE);
                    ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams(
                            DensityUtil.dpToPx(activity, 307), 0);
                    p.leftToRight = R.id.qy_trueview_view;
                    p.topToTop = R.id.qy_trueview_view;
                    p.bottomToBottom = R.id.qy_trueview_view;
                    cardView.getBackground().setAlpha(240);
                    cardView.setLayoutParams(p);
                    cardView.setTranslationX(0f);
                    cardView.setTranslationY(0f);
                    AnimatorHelper.animateProperty(cardView, "translationX", 0f,
                            -DensityUtil.dpToPx(activity, 307),
                            500);
                    break;
                }
                // These layouts keep their card position and only turn it white.
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    cardView.setBackgroundColor(Color.WHITE);
                    break;
                // Card fills the view with the dialog background color and its slide-in offset
                // cleared.
                case 12:
                case 17: {
                    ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    cardView.setLayoutParams(p);
                    cardView.setBackgroundColor(ContextCompat.getColor(activity, R.color.qy_dialog_bg));
                    cardView.setTranslationX(0f);
                    break;
                }
                // Ad type 2 gets a 351 dp column on the right, full height; others a full-width
                // card 330 dp tall, both centered vertically on this view.
                case 18:
                case 19: {
                    DensityUtil.setCornerRadius(cardView, (float) DensityUtil.dpToPx(activity, 0f));
                    ConstraintLayout.LayoutParams p;
                    if (adType == 2) {
                        p = new ConstraintLayout.LayoutParams(DensityUtil.dpToPx(activity, 351),
                                ConstraintLayout.LayoutParams.MATCH_PARENT);
                        p.rightToRight = R.id.qy_trueview_view;
                    } else {
                        p = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.dpToPx(activity, 330));
                    }
                    p.bottomToBottom = p.topToTop = R.id.qy_trueview_view;
                    cardView.setLayoutParams(p);
                    break;
                }
                default:
                    break;
            }

            cardView.setLayoutState(8, layoutType);

            // -1 is the exitAdMap key for the end-of-ad display.
            loadAdType(-1);
            // Ads that are not single start a timer after skipTextDelaySeconds, e.g. 3 gives 3000
            // ms for both timer arguments; the lock matches onResume.
            if (!isSingleAd()) {
                int delaySeconds = adItem.config.skipTextDelaySeconds;
                if (delaySeconds > 0) {
                    long delayMs = delaySeconds * 1000L;
                    SkipTextTimer timer = new SkipTextTimer(this, delayMs, delayMs);   // 跳过按钮文案变化时间
                    countDownTimer = timer;
                    synchronized (timer) {
                        timer.start();
                    }
                }
            }

            // Controls are raised above the card that just moved over them.
            countDownButton.bringToFront();
            if (progressBar != null) {
                progressBar.bringToFront();
            }
            if (adIndexText != null) {
                adIndexText.bringToFront();
            }
            reportType("");
        }

        // Reports the show if the ad finished before it was ever shown.
        reportShow();
    }

    public final void loadAdType(int index) {
        int targetIndex = -1;
        // -1 always passes; other indexes pass only at least 2 past the last shown one and before
        // the countdown finishes.
        if (index == -1 || index - lastShownIndex >= 2 && !countDownFinished.get()) {

            HashMap configMap = adConfig.exitAdMap;
            // Displays are keyed by index; no entry means no display change.
            AdSlotConfig slotConfig = configMap != null ? (AdSlotConfig) configMap.get(Integer.valueOf(index)) : null;

            if (slotConfig != null) {
                if (index != -1) {
                    // targetIndex is -1 for the end display, 1 once the index reaches a positive
                    // maxPlaySeconds, else 0: with 15, index 16 gives 1 and 10 gives 0.
                    targetIndex = maxPlaySeconds > 0 && index >= maxPlaySeconds ? 1 : 0;
                }
                // The old controller is destroyed before display type is checked, so an unknown
                // type leaves no new display shown.
                if (adController != null)
                    adController.destroy();

                AdListener rewardCallback;
                synchronized (this) {
                    rewardCallback = rewardHelper;
                    if (rewardCallback == null) {
                        rewardCallback = new AdListener(this);
                        rewardHelper = rewardCallback;
                    }
                }
                // The stay time left wins; once it reaches 0 the slot's own display duration is
                // used.
                long duration = rewardDurationMs <= 0 ? slotConfig.displayDuration : rewardDurationMs;

                switch (slotConfig.displayType) {
                    case 1:
                        adController = new PlusExitDisplay(this, adItem, targetIndex, adSlot.getExitSetting(), slotConfig, rewardCallback);
                        // lastShownIndex changes only when a display is created and shown.
                        lastShownIndex = index;
                        adController.show();
                        break;
                    case 3:
                        adController = new FullscreenExitDisplay(this, adItem, targetIndex, adSlot.getExitSetting(), slotConfig, rewardCallback);
                        lastShownIndex = index;
                        adController.show();
                        break;
                    case 4:
                        adController = new SingleButtonDisplay(this, adItem, duration, slotConfig, rewardCallback);
                        lastShownIndex = index;
                        adController.show();
                        break;
                    case 5:
                        adController = new GraphicButtonDisplay(this, adItem, duration, slotConfig, rewardCallback);
                        lastShownIndex = index;
                        adController.show();
                        break;
                    case 6:
                        adController = new VerticalExitDisplay(this, adItem, duration, slotConfig, rewardCallback);
                        lastShownIndex = index;
                        adController.show();
                        break;
                    default:
                        break;
                }
            }
        }
        // The card policy is applied for every call, whether or not a display changed; 0 means
        // none.
        int policy = adConfig.getCardPolicy(index);
        if (policy != 0) {
            if (cardView != null) {
                cardView.applyCardPolicy(policy);
            }
        }
    }

    public final void reportClick(ClickBean clickBean) {
        HashMap<String, String> dxcoInfo = new HashMap<>();
        StringBuilder clickData = new StringBuilder("");
        // extCustom starts with the elapsed seconds and a semicolon.
        clickData.append(getElapsedSeconds()).append(";");

        // The click timestamp is read as ms and added in whole seconds only when at least 1 s:
        // 2500 gives ddur:2.
        long durationSec = clickBean.timestamp / 1000L;
        if (durationSec > 0)
            clickData.append("ddur:").append(durationSec).append(";");

        // A click value wins over the click action's value.
        clickData.append("").append(TextUtils.isEmpty(clickBean.clickValue) ?
                clickBean.clickAction.value : clickBean.clickValue).append(";");

        dxcoInfo.put("extCustom", clickData.toString());
        EventReporter.getInstance().report(61, adItem, dxcoInfo);
    }

    public final void showRewardDialog(final int clickType) {
        // The shortcuts apply only to the single ad; ads that are not single always get the
        // dialog.
        if (isSingleAd()) {
            // With click type 0 the matching skip-click mode turns the skip into an ad click on
            // the countdown button: finishSkipClickMode after finish, rewardSkipClickMode after
            // the countdown but before finish.
            if (clickType == 0 && (adFinished.get() && adItem.config.finishSkipClickMode == 1 ||
                    !adFinished.get() && countDownFinished.get() && adItem.config.rewardSkipClickMode == 1)) {
                AdEventData clickEvent = new AdEventData();
                clickEvent.view = countDownButton;
                clickEvent.eventType = EventType.GRAPHIC;
                clickEvent.coordinates = AdUtils.getViewLocation(countDownButton);
                handleAdClick(new ClickBean(clickEvent));
                return;
            }
            // 已发放奖励，直接关闭
            if (rewardVerified.get()) {
                closeAd();
                return;
            }
            // 已达激励时间，先发奖再关闭
            if (countDownFinished.get()) {
                verifyReward(1);
                closeAd();
                return;
            }
        }

        rewardDialog = new RewardExitDialog(activity);
        // Style 4 uses the ready controller's exit texts; otherwise style 0 for reward-only ads,
        // exitStyle 0 or interactive style 2, and style 1 for the rest.
        if (adController != null && adController.isReady() && adController.getExitConfig() != null) {
            rewardDialog.style = 4;
            rewardDialog.creative = adItem;
            rewardDialog.texts = adController.getExitConfig();
        } else {
            rewardDialog.style = (adItem.isRewardOnly() || adItem.exitStyle == 0 || interactiveStyle == 2) ? 0 : 1;
            rewardDialog.creative = adItem;
            rewardDialog.texts = adConfig.exitConfig;
        }
        if (adController != null && adController.isReady()) {
            // A ready controller's slot id, when set, goes into the dialog's event prefix.
            String slotId = adController.getSlotId();
            if (!TextUtils.isEmpty(slotId)) {
                rewardDialog.eventPrefix = "" + slotId;
            }
        }
        if (rewardListener == null) {
            rewardListener = new RewardEventHandler(this);
        }
        rewardDialog.eventHandler = rewardListener;
        rewardDialog.nextAdIndex = adIndex;
        // The dialog gets the next ad index and seconds played.
        rewardDialog.playedSeconds = showCount;
        rewardDialog.show();
        reportType(rewardDialog.eventPrefix);
    }

    @Override
    public void onResume() {
        // Focus is requested so onKeyDown receives Back and volume keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        // Timers stopped by onPause restart here.
        resumeTimer();
        CountdownTimer timer = countDownTimer;
        if (timer != null) {
            synchronized (timer) {
                timer.start();
            }
        }

        reportShow();

        // 判断是否从外跳页面回来，以及停留时间
        long now = SystemClock.elapsedRealtime();
        // Computed before the check, but used only when a jump time is set.
        long jumpTime = now - externalJumpTime;
        if (externalJumpTime != 0L) {
            externalJumpTime = 0L;
            if (adConfig.stayRewardMode == 1) {
                // Example: a 10000 ms stay with 9500 ms away leaves 500, under 1000, so the reward
                // is granted now.
                long remaining = rewardDurationMs - jumpTime;
                if (remaining < 1000L) {
                    rewardDurationMs = 0L;
                    // State 3 blocks a second coin request and stat 63 on a later return.
                    if (rewardState != 3) {
                        rewardState = 3;
                        cardView.updateRewardState(3, rewardDurationMs);
                        requestCoinReward();

                        // 上报外跳停留达成统计
                        if (externalRewardReported.compareAndSet(false, true)) {
                            int elapsed = getElapsedSeconds();
                            HashMap<String, String> stats = new HashMap<>();
                            stats.put("extCustom", "" + elapsed + "");
                            EventReporter.getInstance().report(63, adItem, stats);
                        }

                    }
                    // Called on every return that completes the stay, even if state 3 was reached
                    // earlier; verifyReward guards itself.
                    verifyReward(2);
                    return;
                }
                // Otherwise the remainder is kept: 4000 ms away from 10000 leaves 6000 and the
                // toast shows 6.
                rewardDurationMs = remaining;
                // Rounds up, so 5500 ms shows 6 seconds.
                int secs = (int) Math.ceil(rewardDurationMs / 1000.0);
                String msg = adConfig.stayRemainingTip.replace("", secs + "");
                ToastUtil.show(activity, msg, 3000);
                cardView.updateRewardState(2, rewardDurationMs);
            }
        }
    }

    public final void setProgress(int progress, boolean isSecondary) {
        if (progressBar == null)
            return;

        // Only the upper bound is clamped; 130 becomes 100.
        int safeProgress = Math.min(progress, 100);
        if (isSecondary) {
            progressBar.setSecondaryProgress(safeProgress);
            return;
        }
        progressBar.setProgress(safeProgress);
    }

    public void applyControllerState(AdDisplay controller) {
        // Stat 69 with the controller's slot id as the type.
        reportType(controller.getSlotId());
    }

    @Override
    public final void onPause() {
        // A pause more than 3 s after the jump click is not treated as caused by the jump, so the
        // jump time is dropped.
        if (externalJumpTime > 0L && SystemClock.elapsedRealtime() - externalJumpTime > 3000L)
            externalJumpTime = 0L;

        // Card animations and both timers are stopped.
        if (cardView != null) {
            cardView.animate().cancel();
            cardView.clearAnimation();
        }
        // 停止内置计时器
        if (lifecycleHelper != null)
            lifecycleHelper.cancel();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Same manual-claim setup as requestCoinReward's fallback but without changing the reward
     * state, toast or error report.
     */
    public static void initRewardController(AdHost host) {
        AdData itemData = host.adItem;
        CoinConfig rewardCfg = host.adConfig.coinConfig;

        AdListener rewardHelper;
        synchronized (host) {
            rewardHelper = host.rewardHelper;
            if (rewardHelper == null) {
                rewardHelper = new AdListener(host);
                host.rewardHelper = rewardHelper;
            }
        }

        ManualRewardDisplay controller = new ManualRewardDisplay(host, itemData, rewardCfg, rewardHelper);
        if (host.adController != null)
            host.adController.destroy();

        host.adController = controller;
        controller.showClaimButton();
    }

    /**
     * Stat 69 records the elapsed seconds and the given type.
     */
    public final void reportType(String type) {
        HashMap<String, String> stats = new HashMap<>();
        stats.put("extCustom", "" + getElapsedSeconds() + ";type:" + type + ";");
        EventReporter.getInstance().report(69, adItem, stats);
    }
}
