/*
 * Builds and drives a full-screen splash ad made of constraint-positioned children: the media
 * view, an optional scrim, logos, a call-to-action button or guide, and a countdown close button.
 * The owner sets the public config fields, adData, splashConfig and mediaView, then calls
 * buildLayout once. dispatchTouchEvent records each press point before any child sees it. onTouch
 * then turns later touch events on the container, the button or the close button into close,
 * outside-click or ad-click events, and sends them to eventListener. Guide views call back into
 * onClick, and onMeasure resizes portrait media to the screen shape.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;
import com.norvabex.sspsdk.component.imageview2.QYImageView2;

import java.io.File;

import org.json.JSONObject;

/**
 * 开屏广告视图
 */
public final class SplashAdView extends BaseAdView implements View.OnTouchListener, AdClickListener {
    // config
    public boolean closable = true;
    /**
     * 1 shows whole seconds left plus the title, 2 shows the title and drives the button's
     * progress ring, and any other value shows the title alone.
     */
    public int closeMode = 0;
    /**
     * Read for closeTitleSize, closePaddingLeft and closeTitle. buildLayout reads it without a
     * null check when closable is set, while updateCountdown falls back to a default title when it
     * is null.
     */
    public JSONObject closeConfig;
    /**
     * 1 puts a text or guide button near the bottom, 2 puts an image button with a title over it,
     * and any other value shows only the guide action view.
     */
    public int buttonStyle = 0;
    /**
     * When this is 2, only the button, or a container release that has moved farther than
     * clickDistance, counts as an ad click. With any other value, every touch past the debounce
     * that reaches onTouch counts.
     */
    public int interactMode = 0;
    /**
     * At 100 or more, any touch on the close button counts as a close. Below 100, the value goes
     * to AdUtils.isWithinBounds, and touches that fail that test are reported as CLICK_OUTSIDE.
     */
    public int clickThreshold = 100;
    /**
     * At 1 or above, buildLayout makes a layered layout whose media height is derived from its
     * width. Between 0 and 1, the media fills the parent and onMeasure sizes it to the screen.
     */
    public float aspectRatio;
    public int logoResId;
    /**
     * The full countdown length: the first value passed to updateCountdown and the divisor for the
     * progress ring in close mode 2.
     */
    public int durationMs;

    public SplashConfig splashConfig;
    public AdData adData;
    public View mediaView;
    public RoundCountDownView closeButton;

    /**
     * Time of the last handled click. Touches within 500 ms of it are swallowed.
     */
    public volatile long lastClickTime = 0;
    /**
     * Set by every dispatched click, close or outside event. Once it is true, close-button touches
     * skip the bounds test and always count as a close.
     */
    public boolean interactionSent = false;
    /**
     * Stays at -999 until the first ACTION_DOWN. The values are in this view's coordinates and
     * feed the swipe-distance test and the reported click points.
     */
    public float downX = -999f;
    public float downY = -999f;
    //touch down coordinates on screen
    public float downRawX = -999f;
    public float downRawY = -999f;

    /**
     * Receives every dispatched ClickBean. When it is null, events are still built but go nowhere.
     */
    public AdListenerHolder eventListener;

    // 防止重复设置视图大小
    public boolean sizeApplied = false;
    /**
     * Reused across measure passes and cloned from the live layout each time, so only the media
     * view's size changes.
     */
    public ConstraintSet constraintSet = null;
    /**
     * Together with sizeApplied, these stop onMeasure from applying constraints again while the
     * spec size stays the same.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public SplashAdView(Context context) {
        super(context);
        // This id lets onTouch recognise touches on the container itself for the swipe-distance
        // check.
        setId(R.id.qy_splash_contain);
    }

    @Override
    public final void onAdShown() {
    }

    @Override
    public final void onAdHidden() {
    }

    /**
     * Must be called once, after all config fields, adData, splashConfig and mediaView are set.
     * Children point at sibling ids, some of them added later (the media sits below the title),
     * and ConstraintLayout resolves these at layout time. It ends by calling updateCountdown so
     * the close button shows its first text.
     */
    public final void buildLayout() {
        Context context = getContext();
        if (aspectRatio >= 1f) {
            QYImageView2 adImageView = new QYImageView2(context);
            adImageView.useBackgroundStyle();
            adImageView.setId(R.id.qy_splash_background);
            adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //图片背景优化为本地加载模式
            String localPath = ResourceCache.getInstance().getCachedPath(adData.getImageUrl(), "image");
            if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                adImageView.setLocalImage(localPath);
            } else {
                adImageView.setImageUrl(adData.getImageUrl());
            }
            ConstraintLayout.LayoutParams paramImage = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(adImageView, paramImage);

            // A height of 0 is a match constraint, so the dimensionRatio below sets the height
            // from the full width.
            ConstraintLayout.LayoutParams paramMedia = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            paramMedia.topMargin = DensityUtil.dpToPx(context, 7);
            paramMedia.topToBottom = R.id.qy_splash_title;
            paramMedia.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            paramMedia.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            // "H,a:1" keeps width:height at a:1 and solves for height. For example, a ratio of
            // 1.78 with a width of 1080 px gives a height of about 607 px.
            paramMedia.dimensionRatio = "H," + this.aspectRatio + ":1";
            addView(mediaView, paramMedia);

            QYImageView2 iconView = new QYImageView2(context);
            iconView.setImageUrl(adData.iconUrl);
            iconView.useIconStyle();
            iconView.setId(R.id.qy_splash_app_icon);
            // This converts dp by hand, rounding by adding 0.5: at density 3, 54 dp gives 162.5,
            // which truncates to 162 px. The same pattern is used for the other sizes here.
            ConstraintLayout.LayoutParams paramIconImage = new Constraints.LayoutParams(
                    (int) (54 * context.getResources().getDisplayMetrics().density + 0.5f),
                    (int) (54 * context.getResources().getDisplayMetrics().density + 0.5f));
            paramIconImage.topMargin = (int) (108 * context.getResources().getDisplayMetrics().density + 0.5f);
            paramIconImage.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            paramIconImage.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            paramIconImage.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            addView(iconView, paramIconImage);

            TextView appName = new TextView(context);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            appName.setTypeface(null, Typeface.BOLD);
            appName.setTextColor(Color.WHITE);
            appName.setGravity(Gravity.CENTER);
            appName.setSingleLine(true);
            appName.setText(adData.appName);
            appName.setId(R.id.qy_splash_app_name);
            appName.setShadowLayer(4, 0, 4, 0x4C000000);
            ConstraintLayout.LayoutParams paramAppNameText = new Constraints.LayoutParams(
                    (int) (150 * context.getResources().getDisplayMetrics().density + 0.5f),
                    LayoutParams.WRAP_CONTENT);
            paramAppNameText.topMargin = (int) (9 * context.getResources().getDisplayMetrics().density + 0.5f);
            paramAppNameText.topToBottom = R.id.qy_splash_app_icon;
            paramAppNameText.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            paramAppNameText.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            addView(appName, paramAppNameText);

            TextView tvTitle = new TextView(getContext());
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tvTitle.setTypeface(null, Typeface.BOLD);
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.qy_text_color_white_60alpha));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setMaxLines(2);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            tvTitle.setText(adData.getCreative().optString("title"));
            tvTitle.setId(R.id.qy_splash_title);
            ConstraintLayout.LayoutParams paramTitle = new Constraints.LayoutParams((int) (250 * context.getResources().getDisplayMetrics().density + 0.5f), LayoutParams.WRAP_CONTENT);
            paramTitle.topMargin = (int) (7 * context.getResources().getDisplayMetrics().density + 0.5f);
            paramTitle.topToBottom = R.id.qy_splash_app_name;
            paramTitle.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            paramTitle.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            addView(tvTitle, paramTitle);
        } else {
            // A 0x0 size with all four edges pinned fills the parent until onMeasure replaces the
            // size.
            ConstraintLayout.LayoutParams paramMedia = new Constraints.LayoutParams(0, 0);
            paramMedia.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            paramMedia.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            paramMedia.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            paramMedia.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            addView(mediaView, paramMedia);
        }

        // A gradient scrim over the bottom half of the screen. matchConstraintPercentHeight 0.5
        // with verticalBias 1 pins it to the bottom, and it fades from transparent to 0x99 black.
        View viewPrimaryInfoBottom = new View(context);
        viewPrimaryInfoBottom.setId(R.id.qy_splash_c_background);
        int[] colors = {0x00000000, 0x99000000};
        float[] radius = {0, 0, 0, 0, 0, 0, 0, 0};
        GradientDrawable gdBgInfoBottom = new GradientDrawable();
        gdBgInfoBottom.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gdBgInfoBottom.setColors(colors);
        gdBgInfoBottom.setCornerRadii(radius);
        viewPrimaryInfoBottom.setBackground(gdBgInfoBottom);
        ConstraintLayout.LayoutParams paramPrimaryInfo = new Constraints.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        paramPrimaryInfo.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        paramPrimaryInfo.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        paramPrimaryInfo.matchConstraintPercentHeight = (float) 0.5;
        paramPrimaryInfo.verticalBias = (float) 1;
        addView(viewPrimaryInfoBottom, paramPrimaryInfo);

        Context contextLogo = getContext();
        // Added only when a logo resource is set. It stretches from the ad logo's left edge to the
        // left edge of the countdown view.
        if (logoResId != 0) {
            ImageView imageLogo = new ImageView(contextLogo);
            imageLogo.setImageResource(logoResId);
            imageLogo.setScaleType(ImageView.ScaleType.FIT_START);
            imageLogo.setId(R.id.qy_splash_app_logo);
            ConstraintLayout.LayoutParams paramLogo = new Constraints.LayoutParams(0, DensityUtil.dpToPx(contextLogo, 40));
            paramLogo.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            paramLogo.rightToLeft = R.id.qy_splash_countdown;
            paramLogo.leftToLeft = R.id.qy_splash_ad_logo;
            paramLogo.topMargin = (int) (35 * contextLogo.getResources().getDisplayMetrics().density + 0.5f);
            addView(imageLogo, paramLogo);
        }

        Context buttonContext = getContext();
        if (buttonStyle == 1) {
            View buttonView;
            // Action types 4 and 5 get an animated guide view whose title names shake or twist,
            // depending on the shake mode.
            if (this.splashConfig.actionType == 4 ||
                    this.splashConfig.actionType == 5) {
                SplashActionView2 actionView = createTextActionView(buttonContext);
                buttonView = actionView;
                String tip = this.splashConfig.isShakeMode() ? "摇动" : "扭动";
                String title = "点击或" + tip + "跳转详情页或第三方应用";
                if (actionView.titleView != null) {
                    actionView.titleView.setText(title);
                    actionView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
                // Both sides are 27 dp. The left uses DensityUtil and the right uses manual
                // rounding.
                buttonView.setPadding(DensityUtil.dpToPx(context, 27), 0, (int) (27 * context.getResources().getDisplayMetrics().density + 0.5f), 0);
            } else {
                TextView buttonTextView = new TextView(buttonContext);
                buttonTextView.setText("点击跳转详情页或第三方应用");
                buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                buttonTextView.setPadding(DensityUtil.dpToPx(buttonContext, 27), 0, (int) (27 * buttonContext.getResources().getDisplayMetrics().density + 0.5f), 0);
                buttonTextView.setSingleLine(true);
                buttonTextView.setGravity(Gravity.CENTER);
                buttonTextView.setEllipsize(TextUtils.TruncateAt.END);
                buttonTextView.setIncludeFontPadding(false);
                buttonTextView.setTextColor(ContextCompat.getColor(buttonContext, R.color.qy_text_color_white_90alpha));
                buttonView = buttonTextView;
            }
            buttonView.setId(R.id.qy_splash_button);
            buttonView.setOnTouchListener(this);
            buttonView.setBackgroundResource(R.drawable.qy_bg_splash_rectify_button);
            // 55 dp high and 67 dp above the bottom edge. Its width wraps the text and padding.
            ConstraintLayout.LayoutParams paramButton = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(buttonContext, 55));
            paramButton.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            paramButton.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            paramButton.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            paramButton.bottomMargin = (int) (67 * buttonContext.getResources().getDisplayMetrics().density + 0.5f);
            addView(buttonView, paramButton);

            // This can return null, for example when slide and shake are both off and the action
            // type is not 2 or 5. No guide then appears above the button.
            SplashActionView2 actionView = createActionView(buttonContext);
            if (actionView != null) {
                actionView.setId(R.id.qy_splash_action_view);
                //开屏引导语没有副标题，特殊处理下
                if (actionView.subTitleView != null) {
                    actionView.subTitleView.setVisibility(GONE);
                }
                actionView.splashView = this;
                ConstraintLayout.LayoutParams paramAction = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramAction.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                paramAction.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                paramAction.bottomToTop = R.id.qy_splash_button;
                paramAction.bottomMargin = (int) (21 * buttonContext.getResources().getDisplayMetrics().density + 0.5f);
                addView(actionView, paramAction);
            }
        } else if (buttonStyle == 2) {
            // An image button 321 by 187.5 dp, anchored to the bottom centre. Touches on it go to
            // onTouch as ad clicks.
            QYImageView2 buttonView = new QYImageView2(buttonContext);
            buttonView.setImageUrl("https://cdn.example/splash/button.webp");
            buttonView.setId(R.id.qy_splash_button);
            buttonView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            buttonView.setOnTouchListener(this);

            ConstraintLayout.LayoutParams paramButton = new Constraints.LayoutParams(DensityUtil.dpToPx(buttonContext, 321),
                    (int) (187.5f * buttonContext.getResources().getDisplayMetrics().density + 0.5f));
            paramButton.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            paramButton.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            paramButton.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            addView(buttonView, paramButton);

            View buttonText;
            // With a guide, an animated title plus subtitle is shown. The title reads click, then
            // a shake or twist hint, and also a slide hint when slide is allowed. Without a guide,
            // a bold two-line plain text is shown.
            if (this.splashConfig.hasGuide()) {
                SplashActionView2 actionView = createTextActionView(buttonContext);
                String title = "点击";
                if (this.splashConfig.allowsSlide()) {
                    String tip = this.splashConfig.isShakeMode() ? "摇动" : "扭动";
                    title += "、" + tip + "或随意滑动手机";
                } else {
                    title += "或";
                    title += this.splashConfig.isShakeMode() ? "摇动" : "扭动";
                }
                if (actionView.titleView != null) {
                    actionView.titleView.setText(title);
                    actionView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                }
                actionView.setSubTitle("跳转详情页或第三方应用");
                if (actionView.subTitleView != null) {
                    actionView.subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    actionView.subTitleView.setVisibility(VISIBLE);
                    actionView.subTitleView.setTypeface(null, Typeface.NORMAL);
                }
                buttonText = actionView;
            } else {
                TextView textView = new TextView(buttonContext);
                String title = "点击";
                if (this.splashConfig.allowsSlide()) {
                    title += "或随意滑动手机" + "\n";
                } else {
                    title += "按钮" + "\n";
                }
                title += "跳转详情页或第三方应用";
                textView.setText(title);
                textView.setMaxLines(2);
                textView.setLineSpacing(16.0f, 1.0f);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                buttonText = textView;
            }
            buttonText.setId(R.id.qy_splash_button_title);
            // Width 0 between the button's left and right edges, 45 dp above its bottom, so the
            // text sits over the image.
            ConstraintLayout.LayoutParams paramButtonText = new Constraints.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            paramButtonText.leftToLeft = R.id.qy_splash_button;
            paramButtonText.rightToRight = R.id.qy_splash_button;
            paramButtonText.bottomToBottom = R.id.qy_splash_button;
            paramButtonText.bottomMargin = (int) (45 * buttonContext.getResources().getDisplayMetrics().density + 0.5f);
            addView(buttonText, paramButtonText);

            // In image-button style the slide guide appears only when slide is allowed. Its title
            // and subtitle are hidden because the button text already carries the wording.
            if (this.splashConfig.allowsSlide()) {
                SplashActionView2 actionView = createActionView(buttonContext);
                if (actionView != null) {
                    actionView.setId(R.id.qy_splash_action_view);
                    //开屏引导语没有标题，特殊处理下
                    if (actionView.titleView != null) {
                        actionView.titleView.setVisibility(GONE);
                    }
                    if (actionView.subTitleView != null) {
                        actionView.subTitleView.setVisibility(GONE);
                    }
                    actionView.splashView = this;
                    ConstraintLayout.LayoutParams paramAction = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramAction.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    paramAction.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    paramAction.bottomToTop = R.id.qy_splash_button;
                    paramAction.bottomMargin = (int) (21 * buttonContext.getResources().getDisplayMetrics().density + 0.5f);
                    addView(actionView, paramAction);
                }
            }
        } else {
            // The default style shows only the guide view, 57.5 dp above the bottom, and nothing
            // when createActionView returns null.
            SplashActionView2 actionView = createActionView(buttonContext);
            if (actionView != null) {
                actionView.setId(R.id.qy_splash_action_view);
                actionView.splashView = this;
                ConstraintLayout.LayoutParams paramAction = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramAction.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                paramAction.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                paramAction.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                paramAction.bottomMargin = DensityUtil.dpToPx(buttonContext, 57.5f);
                addView(actionView, paramAction);
            }
        }

        // The container takes touches unless interactMode is 2 and slide is not allowed. In that
        // case only the button and close button reach onTouch.
        if (interactMode != 2 || splashConfig.allowsSlide()) {
            setOnTouchListener(this);
        }

        AdLogoView adLogoView = new AdLogoView(contextLogo);
        // An explicit needDspIcon in the extras wins. Otherwise it defaults to 0 when DeviceInfo2
        // reports support and to 1 when it does not.
        int displayInfoIcon = adData.extras.optInt("needDspIcon", DeviceInfo2.isSupported() ? 0 : 1);
        adLogoView.bind(displayInfoIcon, adData.logoPrimary, adData.logoSecondary);
        adLogoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        adLogoView.setId(R.id.qy_splash_ad_logo);
        ConstraintLayout.LayoutParams paramADLogo = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The chained assignment gives both the left and bottom margins 20 dp.
        paramADLogo.leftMargin = paramADLogo.bottomMargin = DensityUtil.dpToPx(contextLogo, 20);
        paramADLogo.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        paramADLogo.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        addView(adLogoView, paramADLogo);

        if (closable) {
            Context rcvContext = getContext();
            closeButton = new RoundCountDownView(rcvContext);
            closeButton.setText("关闭");
            closeButton.setId(R.id.qy_splash_countdown);
            // Config values are halved before conversion to dp: the default 28 gives 14 dp text
            // and the default padding 38 gives 19 dp. A result of 0 or less keeps the view's own
            // default.
            int titleSize = DensityUtil.dpToPx(getContext(),
                    closeConfig.optInt("closeTitleSize", 28) / 2.0f);
            if (titleSize > 0) {
                closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }
            int paddingLeft = DensityUtil.dpToPx(getContext(),
                    closeConfig.optInt("closePaddingLeft", 38) / 2.0f);
            if (paddingLeft > 0) {
                closeButton.setPadding(paddingLeft, 0, paddingLeft, 0);
            }

            int buttonHeight;
            // sizes[1] is halved like the other config sizes. A missing, short or non-positive
            // array falls back to 40 dp.
            if (splashConfig != null && splashConfig.sizes != null && splashConfig.sizes.length > 1 && splashConfig.sizes[1] > 0) {
                buttonHeight = DensityUtil.dpToPx(getContext(), splashConfig.sizes[1] / 2F);
            } else {
                buttonHeight = DensityUtil.dpToPx(getContext(), 40f);
            }
            ConstraintLayout.LayoutParams rcvLayoutParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
            // Types 3 and 4 pin the button 84.5 dp from the bottom, and the others 35 dp from the
            // top. Types 1 and 4 put it on the left and the others on the right. With no config
            // the type is 2, which gives top-right.
            int layoutType = splashConfig != null ? splashConfig.layoutType : 2;
            int margin = (int) (20 * rcvContext.getResources().getDisplayMetrics().density + 0.5f);
            boolean bottomSide = layoutType == 3 ||
                    layoutType == 4;
            boolean leftSide = layoutType == 1 ||
                    layoutType == 4;
            if (bottomSide) {
                rcvLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                int bottomMargin = (int) (84.5f * rcvContext.getResources().getDisplayMetrics().density + 0.5f);
                rcvLayoutParams.bottomMargin = bottomMargin;
            } else {
                rcvLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                int topMargin = (int) (35 * rcvContext.getResources().getDisplayMetrics().density + 0.5f);
                rcvLayoutParams.topMargin = topMargin;
            }
            if (leftSide) {
                rcvLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                rcvLayoutParams.leftMargin = margin;
            } else {
                rcvLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                rcvLayoutParams.rightMargin = margin;
            }
            addView(closeButton, rcvLayoutParams);
            closeButton = findViewById(R.id.qy_splash_countdown);
            //在点击关闭按钮时候，也要满足ctr事件触发
            closeButton.setOnTouchListener(this);
        }
        // Shows the full duration at once. It returns early when no close button was created.
        updateCountdown(durationMs);

    }

    // 记录按下时的坐标
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before children get the event, so the press point is stored in container
        // coordinates even when a child handles the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 记录以自身为参照坐标系的事件点
            downX = ev.getX();
            downY = ev.getY();
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取测量后的宽高
        int width;
        int height;
        // Uses the spec sizes, not the measured sizes, so an unspecified spec of size 0 leads to
        // the early return below.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // 只在首次测量或尺寸变化时才设置视图大小
        if (width == 0 || height == 0
                || (sizeApplied && width == lastWidth && height == lastHeight)
                || mediaView == null
                || aspectRatio <= 0 || aspectRatio >= 1) {
            return;
        }

        // Height over width. For example, 1080x2340 gives about 2.17, which is at least 16/9.
        float screenRatio = (float) height / width;
        boolean isVideo = mediaView instanceof AdSurfaceView;
        boolean isImage = mediaView instanceof ImageView;

        if (isVideo) {
            if (constraintSet == null) {
                constraintSet = new ConstraintSet();
            }
            constraintSet.clone(this);

            int viewId = mediaView.getId();
            int textureWidth;
            int textureHeight;
            // On a screen shorter than 16/9, the video keeps its ratio at full height. For
            // example, 1080x1800 at ratio 0.5625 gives 1012x1800.
            if (screenRatio < (float) 16 / 9) {
                // 保持 aspectRatio
                constraintSet.constrainWidth(viewId, (int) (height * aspectRatio));
                constraintSet.constrainHeight(viewId, height);
                textureWidth = (int) (height * aspectRatio);
                textureHeight = height;
            } else {
                // 全屏播放
                float widthTTT = (float) width / aspectRatio;
                float heightTTT = height * aspectRatio;
                if (widthTTT > height) {
                    constraintSet.constrainWidth(viewId, width);
                    constraintSet.constrainHeight(viewId, (int) widthTTT);
                    textureWidth = width;
                    textureHeight = (int) widthTTT;
                } else {
                    constraintSet.constrainWidth(viewId, (int) heightTTT);
                    constraintSet.constrainHeight(viewId, height);
                    textureWidth = (int) heightTTT;
                    textureHeight = height;
                }
            }

            // Applying the constraints triggers another layout pass. The stored size and
            // sizeApplied make that pass return early.
            constraintSet.applyTo(this);

            if (mediaView.isAttachedToWindow() && mediaView instanceof AdSurfaceView) {
                // 通过setFixedSize设置纹理buffer的尺寸
                if (textureWidth > 0 && textureHeight > 0) {
                    ((AdSurfaceView) mediaView).getHolder().setFixedSize(textureWidth, textureHeight);
                }
            }

            // 记录尺寸
            lastWidth = width;
            lastHeight = height;
            sizeApplied = true;
        } else if (isImage) {
            // 开启屏幕适配规则
            if (screenRatio < (float) 16 / 9) {
                ((ImageView) mediaView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                ((ImageView) mediaView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // 记录尺寸
            lastWidth = width;
            lastHeight = height;
            sizeApplied = true;
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener. Clicks are
        // decided on later events.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // Debounce: any non-down event within 500 ms of the last handled click is consumed and
        // ignored.
        long currTime = System.currentTimeMillis();
        if (currTime - lastClickTime < 500) {
            return true;
        }

        // Close touches are handled first and always return, so they never also count as ad
        // clicks.
        if (closable && v == closeButton) {
            lastClickTime = currTime;
            // 关闭区事件
            if (interactionSent || clickThreshold >= 100
                    || AdUtils.isWithinBounds(v, e.getX(), e.getY(), clickThreshold)) {
                // 范围内
                // 发送事件
                AdEventData adEventData = new AdEventData();
                adEventData.view = v;
                adEventData.eventType = EventType.CLICK_CLOSE;
                ClickBean clickBean = new ClickBean(adEventData);
                interactionSent = true;
                if (eventListener != null) {
                    EventDispatcher.dispatch(eventListener.listener, clickBean);
                }
            } else {
                // Outside clicks report the raw screen press point and the container-relative
                // press point. The release fields reuse the press values.
                AdEventData adEventData = new AdEventData();
                adEventData.view = v;
                adEventData.viewInfo = AdUtils.getViewInfo(v);
                adEventData.eventType = EventType.CLICK_OUTSIDE;
                AdEventData withCoordinates = adEventData.setCoordinates(downRawX, downRawY);
                withCoordinates.viewDownX = downX;
                withCoordinates.viewDownY = downY;
                withCoordinates.viewUpX = downX;
                withCoordinates.viewUpY = downY;
                ClickBean clickBean = new ClickBean(withCoordinates);
                interactionSent = true;
                if (eventListener != null) {
                    EventDispatcher.dispatch(eventListener.listener, clickBean);
                }
            }
            return true;
        }

        // An ad click needs the button, or any interactMode other than 2, or a container release
        // beyond clickDistance dp from the press. For example, clickDistance 10 at density 3 is 30
        // px, so a 40 px move qualifies.
        if (v.getId() == R.id.qy_splash_button
                || interactMode != 2
                || (v.getId() == R.id.qy_splash_contain
                        && e.getAction() == MotionEvent.ACTION_UP
                        && PointF.length(e.getX() - downX, e.getY() - downY)
                               > DensityUtil.dpToPx(getContext(), splashConfig.clickDistance))) {
            lastClickTime = currTime;
            AdEventData adEventData = new AdEventData();
            adEventData.view = v;
            adEventData.viewInfo = AdUtils.getViewInfo(v);
            adEventData.eventType = EventType.CLICK_AD;
            AdEventData withCoordinates = adEventData.setCoordinates(downRawX, downRawY);
            withCoordinates.viewDownX = downX;
            withCoordinates.viewDownY = downY;
            withCoordinates.viewUpX = downX;
            withCoordinates.viewUpY = downY;
            ClickBean clickBean = new ClickBean(withCoordinates);
            interactionSent = true;
            if (eventListener != null) {
                EventDispatcher.dispatch(eventListener.listener, clickBean);
            }
        }
        // Every event is consumed, so touches never fall through to views beneath the splash.
        return true;
    }

    /**
     * Called with the milliseconds left. In mode 1, 2500 ms rounds up to 3 and shows "3 " plus the
     * title, and 0 or less shows 0. In mode 2 the progress is the time left over durationMs, so
     * 2500 of 5000 gives 0.5.
     */
    public final void updateCountdown(int leftTimeMs) {
        if (closeButton == null) {
            return;
        }

        String title = closeConfig != null ? closeConfig.optString("closeTitle", "关闭") : "关闭";
        if (closeMode == 1) {
            int time = (int) Math.ceil(leftTimeMs / 1000.0);
            if (time > 0) {
                closeButton.setText(closable ? time + " " + title : time + "");
            } else {
                closeButton.setText(closable ? "0 " + title : "0");
            }
        } else {
            closeButton.setText(title);
            if (closeMode == 2) {
                closeButton.progress = leftTimeMs * 1.0f / durationMs;
                closeButton.invalidate();
            }
        }
        // Made visible on every update, so the first call reveals the button.
        closeButton.setVisibility(VISIBLE);
    }

    /**
     * Never returns null, unlike createActionView. Shake mode gets a SplashActionView placed by
     * the guide params, and other modes get a SlideActionView whose arrow size is truncated to an
     * int. Both are linked back here so guide clicks arrive in onClick.
     */
    public final SplashActionView2 createTextActionView(Context context) {
        SplashActionView2 actionView;
        if (splashConfig.isShakeMode()) {
            actionView = new SplashActionView(context);
            actionView.initViews(0);
            ((SplashActionView) actionView).guideView.setGuideParams(splashConfig.guideLeft,
                    splashConfig.guideTop,
                    splashConfig.guideWidth);
        } else {
            actionView = new SlideActionView(context);
            actionView.initViews(0);
            ((SlideActionView) actionView).guideView.setArrowSize((int) splashConfig.arrowSize);
        }
        actionView.splashView = this;
        return actionView;
    }

    /**
     * Checks slide first, then shake, then action types 2 and 5, and returns null in every other
     * case, so callers must check for null.
     */
    public final SplashActionView2 createActionView(Context context) {
        if (splashConfig.allowsSlide()) {
            SlideGuideView guideView = new SlideGuideView(context);
            // Inflates the slide layout into the guide view, then binds its icon, title and
            // subtitle children from that layout.
            LayoutInflater.from(guideView.getContext()).inflate(R.layout.qy_layout_splash_slide, guideView, true);
            guideView.iconView = guideView.findViewById(R.id.qy_splash_action_icon);
            ImageLoader2.load(guideView.iconView, R.drawable.qy_lg_slide2);
            guideView.titleView = guideView.findViewById(R.id.qy_splash_action_title);
            guideView.subTitleView = guideView.findViewById(R.id.qy_splash_action_sub_title);
            return guideView;
        }
        if (splashConfig.isShakeMode()) {
            BaseActionView splashActionView = new BaseActionView(context);
            splashActionView.initViews(0);
            splashActionView.guideView.setGuideParams(splashConfig.guideLeft,
                    splashConfig.guideTop,
                    splashConfig.guideWidth);
            return splashActionView;
        }
        int actionType = splashConfig.actionType;
        if (actionType != 2 && actionType != 5) {
            return null;
        }
        ButtonActionView buttonActionView = new ButtonActionView(context);
        buttonActionView.initViews(0);
        buttonActionView.guideView.setArrowSize((int) splashConfig.arrowSize);
        return buttonActionView;
    }

    // 转发引导视图回传的点击事件
    @Override
    public final void onClick(ClickBean clickBean) {
        // Guide clicks skip the debounce and threshold checks. They only mark interactionSent and
        // go straight to the listener.
        interactionSent = true;
        if (eventListener != null) {
            EventDispatcher.dispatch(eventListener.listener, clickBean);
        }
    }
}
