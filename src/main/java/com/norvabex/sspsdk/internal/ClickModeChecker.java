package com.norvabex.sspsdk.internal;

public abstract class ClickModeChecker {
    /** Whether the ad's click target (AdData.deliverType) is the given one. */
    public static boolean matches(int target, int deliverType) {
        return target == deliverType;
    }

    /** The layout index (0 to 19) of a reward layout type (1 to 20). */
    public static int toLayoutIndex(int layoutType) {
        return layoutType - 1;
    }
}
