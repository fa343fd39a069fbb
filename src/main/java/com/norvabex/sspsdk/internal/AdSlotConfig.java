/*
 * An extra display shown during a rewarded video: its type (1 plus ad, 3 full screen, 4 single
 * button, 5 graphic button, 6 vertical exit) and how long it stays.
 */
package com.norvabex.sspsdk.internal;

public final class AdSlotConfig {
    public int displayType;
    public long displayDuration;
    public ExitDialogTexts exitConfig;
}
