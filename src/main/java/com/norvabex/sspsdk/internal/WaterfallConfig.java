/*
 * The waterfall of each channel: its levels, each with the channel ids to ask for bids.
 */
package com.norvabex.sspsdk.internal;

import java.util.List;
import java.util.Map;

public final class WaterfallConfig {
    public static final WaterfallConfig instance = new WaterfallConfig();
    public Map<String, List<AdSpotConfig>> channelMap;

    public static WaterfallConfig getInstance() {
        return instance;
    }
}
