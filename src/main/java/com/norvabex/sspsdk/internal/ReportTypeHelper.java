/*
 * The name under which the tracking URLs of a report type are delivered.
 */
package com.norvabex.sspsdk.internal;

public abstract class ReportTypeHelper {
    public static String getKey(int reportType) {
        // Known types map to their delivery names; any other falls back to "type" plus the number,
        // e.g. 7 gives "type7" and -1 gives "type-1".
        switch (reportType) {
            case 1:
                return "coinReward";
            case 6:
                return "playError";
            case 12:
                return "impression";
            case 13:
                return "start";
            case 14:
                return "rewardCheck";
            case 17:
                return "close";
            case 18:
                return "complete";
            case 19:
                return "trueviewClick";
            case 21:
                return "click";
            case 25:
                return "deeplink";
            case 26:
                return "reward";
            case 35:
                return "installed";
            default:
                return "type" + reportType;
        }
    }
}
