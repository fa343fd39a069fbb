/*
 * The exit dialog's countdown mode (2 counts whole ad durations) and its message.
 */
package com.norvabex.sspsdk.internal;

public final class ExitDialogConfig {
    public int countdownMode;
    public String message;
}
