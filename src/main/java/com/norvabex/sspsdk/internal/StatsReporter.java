/*
 * Reports an ad's moments (show, start, click, close, install, ...): the ad's tracking URLs for
 * the report type get their pings, and the server gets the event.
 */
package com.norvabex.sspsdk.internal;

import java.util.HashMap;

public final class StatsReporter {
    public static final StatsReporter instance = new StatsReporter();

    public static StatsReporter getInstance() {
        return instance;
    }

    public void report(int reportType, AdData adData, HashMap extras) {
        if (adData == null) {
            return;
        }
        TrackingReporter.getInstance().sendTrackings(reportType, adData);
        EventReporter.getInstance().report(reportType, adData, extras);
    }

    /** A package event of a downloaded app: its tracking JSON gets the pings for the type. */
    public void reportPackageEvent(String key, String trackingData, int reportType, HashMap extras) {
        TrackingReporter.sendTrackingJson(reportType, trackingData, extras);
        HashMap<String, String> event = new HashMap<>();
        event.put("key", key);
        EventReporter.getInstance().report(reportType, null, event);
    }
}
