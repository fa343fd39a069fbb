/*
 * The waterfall levels still to search: from level up to maxLevel, where the bid at maxLevel
 * must beat bidValue.
 */
package com.norvabex.sspsdk.internal;

public final class LoopRange {
    public int level;
    public final int maxLevel;
    public final int bidValue;

    public LoopRange(int maxLevel, int bidValue) {
        this.maxLevel = maxLevel;
        this.bidValue = bidValue;
    }
}
