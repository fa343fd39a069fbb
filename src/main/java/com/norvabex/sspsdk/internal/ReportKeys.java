/*
 * Keys of the extra values that go with a report; key is the name the report carries.
 */
package com.norvabex.sspsdk.internal;

public enum ReportKeys {
    KEY_AD_INSTALL_TIME("ints"),
    KEY_AD_VIEW_RECT("avr"),
    KEY_DOWNLOAD_TYPE("dw"),
    KEY_EXTRA_TUNNEL_ETI("eti"),
    KEY_INSTALL_EVENT_TYPE("lcas"),
    KEY_REAL_APK_NAME("rak"),
    KEY_TRACKING_EXT_INFO("tei"),
    KEY_VIEW_COORDINATE("vc");

    public final String key;

    ReportKeys(String key) {
        this.key = key;
    }
}
