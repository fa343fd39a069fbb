/*
 * A bid of a waterfall channel for a slot; bids of one key sort from the highest price down.
 */
package com.norvabex.sspsdk.internal;

public final class AdBid implements Comparable<AdBid> {
    public int level;
    public double value;
    public String key;
    public String slotId;
    public String adId;
    public int priority;
    public double price;
    public String adnId;

    public String getInfo() {
        return "bl:" + level + ";bp:" + price + ";bn:" + adnId + ";";
    }

    @Override
    public int compareTo(AdBid other) {
        int byPrice = Double.compare(other.price, price);
        return byPrice != 0 ? byPrice : Integer.compare(level, other.level);
    }
}
