/*
 * Holds a player state holder, created fresh for each wrapper.
 */
package com.norvabex.sspsdk.internal;

public final class AdWrapper {
    public PlayerStateHolder stateHolder = new PlayerStateHolder();
}
