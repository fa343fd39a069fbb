/*
 * How an ad is rendered and rewarded: the splash layout and interaction settings, and the reward
 * screen's card, countdown, reward and exit settings.
 */
package com.norvabex.sspsdk.internal;

import java.util.HashMap;

public final class SplashConfig {
    // splash
    public int actionType;
    /** 1 shake, 2 twist, 0 neither. */
    public int interactType;
    public boolean slide;
    public int[] sizes;
    public int layoutType = 2;
    public float clickDistance = 10f;
    public int guideLeft;
    public int guideTop;
    public int guideWidth;
    public float arrowSize = 24f;
    public int upperTouchMode = 1;
    public int sideTouchMode = 1;
    // reward
    public int cardStyle;
    public int interactiveStyle;
    public boolean useCustomRewardTime;
    public int customRewardSeconds;
    public int stayDurationSeconds;
    public int skipStyle;
    public int finishStyle;
    public String finishText;
    public String strokeColor;
    public String skipText;
    public String tipText;
    public String descText;
    public String closeText;
    public boolean showProgress = true;
    public int stayRewardMode;
    public int skipRewardMode;
    public int closeRewardMode;
    public int finishSkipClickMode;
    public int rewardSkipClickMode;
    public CoinConfig coinConfig = new CoinConfig();
    public HashMap<Integer, AdSlotConfig> exitAdMap = new HashMap<>();
    public HashMap<Integer, Integer> cardPolicies = new HashMap<>();
    public ExitDialogTexts exitConfig = new ExitDialogTexts();
    public String stayRemainingTip = "";
    public int skipTextDelaySeconds;
    public ExitDialogConfig exitDialog = new ExitDialogConfig();
    public int messageStyle;

    public boolean isShakeMode() {
        return interactType == 1;
    }

    public boolean hasGuide() {
        return guideWidth > 0;
    }

    public boolean allowsSlide() {
        return slide;
    }

    /** The card policy for the given second of play, 0 for none. */
    public int getCardPolicy(int index) {
        Integer policy = cardPolicies.get(index);
        return policy == null ? 0 : policy;
    }
}
