/*
 * The ads that one response delivered together, in play order.
 */
package com.norvabex.sspsdk.internal;

import java.util.ArrayList;
import java.util.List;

public final class AdGroup {
    public final List<AdData> ads = new ArrayList<>();
}
