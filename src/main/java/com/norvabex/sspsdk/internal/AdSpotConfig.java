/*
 * A spot's level and its list of cid configs, which starts empty.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;
import java.util.List;

public final class AdSpotConfig {
    public int level;
    public final List<CidConfig> cids = new ArrayList<>();
}
