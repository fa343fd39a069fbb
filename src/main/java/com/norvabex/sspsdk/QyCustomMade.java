/*
 * Host overrides for device identifiers and a custom registration action. Each "can use" method
 * left at true lets the SDK read the value itself.
 */
package com.norvabex.sspsdk;

public abstract class QyCustomMade {
    public boolean isCanUsePhoneAndroidId() {
        return true;
    }

    public String getDevAndroidId() {
        return null;
    }

    public boolean isCanUsePhoneIMEI() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUsePhoneMacAddress() {
        return true;
    }

    public String getDevMac() {
        return null;
    }

    public String getQyid() {
        return null;
    }

    /** Lets the host handle a registration click itself; true when it did. */
    public boolean registration(String clickUrl) {
        return false;
    }
}
