/*
 * Where and how an ad was touched. label names the area (labels of buttons end with "button"),
 * flags bit 4 sends a download ad's click to its landing page first, and actionType 0 marks a
 * touch that is only reported and starts no click action.
 */
package com.norvabex.sspsdk.internal;

public enum EventType {
    ACTION("action", 0, 1),
    ACTION_ALT("action_alt", 0, 1),
    AUTO("auto", 0, 1),
    BLOCKED("blocked", 0, 0),
    BUTTON("button", 0, 1),
    BUTTON_ALT("download_button", 0, 1),
    CLICK("click", 0, 1),
    CLICK_AD("click_ad", 4, 1),
    CLICK_BUTTON("click_button", 0, 1),
    CLICK_CLOSE("click_close", 0, 0),
    CLICK_OUTSIDE("click_outside", 0, 1),
    CLOSE("close", 0, 0),
    CLOSE_ICON("close_icon", 0, 0),
    CREATIVE("creative", 4, 1),
    DEFAULT("default", 0, 1),
    DETAIL_PAGE("detail_page", 0, 1),
    DIRECT_DOWNLOAD("direct_download", 0, 1),
    DOWNLOAD("download", 0, 1),
    DOWNLOAD_CONFIRM("download_confirm_button", 0, 1),
    DOWNLOAD_DETAIL("download_detail", 0, 1),
    GRAPHIC("graphic", 4, 1),
    IGNORED("ignored", 0, 0),
    INSTANT_DOWNLOAD("instant_download", 0, 1),
    INTERACT("interact", 4, 1),
    INTERACT_AUTO("interact_auto", 4, 1),
    NO_LANDING("no_landing", 0, 1),
    PLAYER("player", 4, 1),
    SKIP("skip", 0, 0),
    TWIST("twist", 4, 1);

    public final String label;
    public final String value;
    public final int flags;
    public final int actionType;

    EventType(String label, int flags, int actionType) {
        this.label = label;
        this.value = label;
        this.flags = flags;
        this.actionType = actionType;
    }
}
