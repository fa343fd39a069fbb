/*
 * Maps the device maker to a vendor store code by substring match on the lower-cased manufacturer
 * name.
 */
package com.norvabex.sspsdk.internal;

import android.os.Build;

public abstract class AppMarketUtils {
    /** The vendor store of this device: 1 Huawei, 2 vivo, 3 OPPO, 4 Xiaomi, 5 Honor, 0 none. */
    public static int getMarketType() {
        // String.valueOf keeps a null manufacturer from throwing; it becomes "null", which matches
        // no maker and gives 0.
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
        if (maker.contains("huawei")) {
            return 1;
        } else if (maker.contains("vivo")) {
            return 2;
        } else if (maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus")) {
            return 3;
        } else if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return 4;
        } else if (maker.contains("honor")) {
            return 5;
        }
        return 0;
    }
}
