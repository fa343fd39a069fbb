/*
 * The kinds of button a reward exit dialog reports.
 */
package com.norvabex.sspsdk.ssp.reward;

public final class QYExitDialog {
    public enum ClickEvent {
        BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_CONVERT
    }
}
