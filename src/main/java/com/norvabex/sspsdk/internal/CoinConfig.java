/*
 * How a coin reward that failed to arrive can be claimed by hand.
 */
package com.norvabex.sspsdk.internal;

public final class CoinConfig {
    public String buttonText = "领取奖励";
    public int coins;
}
