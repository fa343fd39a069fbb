/*
 * The tracking URLs of one group (cupidTracking, thirdParty, ...), by report type key.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TrackingGroup {
    public final String name;
    /**
     * Keyed by a report type's string key; each key holds its URLs in the order added, duplicates
     * kept.
     */
    public final HashMap<String, List<String>> urls = new HashMap<>();

    public TrackingGroup(String name) {
        this.name = name;
    }

    /**
     * The list for a key is created with its first URL.
     */
    public void add(String typeKey, String url) {
        List<String> list = urls.get(typeKey);
        if (list == null) {
            list = new ArrayList<>();
            urls.put(typeKey, list);
        }
        list.add(url);
    }

    /** The URLs for a report type, with their placeholders filled for the ad. */
    public List<String> getUrls(int reportType, AdData adData) {
        // Returns null, not an empty list, when the group has no URLs for this report type.
        List<String> list = urls.get(ReportTypeHelper.getKey(reportType));
        if (list == null) {
            return null;
        }
        List<String> result = new ArrayList<>(list.size());
        for (String url : list) {
            String filled = TrackingUrlBuilder.fillAd(url, adData);
            // The ad's ids are filled first; then the group name picks the time format: cupid and
            // adx URLs get the time in ms, every other group the third-party form with the time in
            // seconds.
            if ("cupidTracking".equals(name)) {
                result.add(TrackingUrlBuilder.buildCupidUrl(filled));
            } else if ("adxTracking".equals(name)) {
                result.add(TrackingUrlBuilder.buildAdxUrl(filled));
            } else {
                result.add(TrackingUrlBuilder.buildThirdPartyUrl(filled));
            }
        }
        return result;
    }
}
