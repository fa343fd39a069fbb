/*
 * Caches device and app identifiers and traits in one shared instance. Each getter returns its
 * field when non-empty, and otherwise fills it, usually from LocalStorage first. If the host's
 * QyCustomMade forbids reading the real value, the host supplies it; otherwise the system supplies
 * it through DeviceIdentifiers. Any non-empty result is written back under "iad_dev".
 * deviceIdOrFallback and qyidOrFallback build on the IMEI, Android ID and MAC getters.
 * detectOsType and resolveScreenSize fill their fields only when called, and no access here is
 * synchronized.
 */
package com.norvabex.sspsdk.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.norvabex.sspsdk.QyCustomMade;

import java.lang.reflect.Method;
import java.util.Locale;

public final class DeviceInfo {
    public static final DeviceInfo INSTANCE = new DeviceInfo();

    /**
     * dpi stays -1 until resolveScreenSize sets it to 8 or 16.
     */
    public int dpi = -1;
    public String screenSize;
    public String osBrand;
    public String systemTag;
    /**
     * Android: 2
     * Harmony: 5
     */
    public String osType = "2";
    /**
     * Stays "-1" unless detectOsType finds Harmony and reads the platform version.
     */
    public String harmonyVersion = "-1";

    public String deviceModel;
    public String brand;
    public String appVersion;

    public String deviceId;
    public String androidId;
    public String qyid;
    public String imei;

    /**
     * -1 means not yet computed; isLowMemory stores 1 or 0.
     */
    public int lowMemoryFlag = -1;

    public static String cpuAbi() {
        return android.os.Build.CPU_ABI;
    }

    /**
     * 电池电量百分比
     */
    public static int batteryLevel() {
        // Returns BatteryManager int property 4, or -1 when the service is unavailable.
        BatteryManager powerManager = (BatteryManager) AppContext.context.getSystemService("batterymanager");
        if (powerManager != null) {
            return powerManager.getIntProperty(4);
        }

        return -1;
    }

    public final String androidIdOrFallback() {
        if (!StringUtils.isEmpty(this.androidId)) {
            return this.androidId;
        }

        // Lookup order is the field, then the stored "danid", then either the host's value when
        // the host disallows the phone's Android ID or the system value. A non-empty result is
        // persisted. An empty one is left empty and looked up again on the next call.
        this.androidId = LocalStorage.getInstance(AppContext.context).getString("danid");
        if (StringUtils.isEmpty(androidId)) {
            QyCustomMade customMade = DeviceInfo2.customMade;
            if (customMade != null && !customMade.isCanUsePhoneAndroidId()) {
                this.androidId = DeviceInfo2.customMade.getDevAndroidId();
                if (!StringUtils.isEmpty(this.androidId)) {
                    LocalStorage.getInstance(AppContext.context).putString("iad_dev", "danid", this.androidId);
                }
            } else {
                this.androidId = DeviceIdentifiers.getAndroidId(AppContext.context);
                if (!StringUtils.isEmpty(androidId)) {
                    LocalStorage.getInstance(AppContext.context).putString("iad_dev", "danid", androidId);
                }
            }
        }

        return androidId;
    }

    public final String appVersion() {
        if (appVersion == null) {
            Context context = AppContext.context;
            String version;
            // A lookup failure caches an empty string, so the lookup is not repeated.
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                Logger.error("ssp_utils", "get Version error:", e);
                version = "";
            }
            appVersion = version;
        }
        return appVersion;
    }

    public final String deviceIdOrFallback() {
        if (!StringUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // Priority is IMEI, then Android ID, then a digest of the MAC with its colons removed and
        // lowercased, so AA:BB:CC:00:11:22 is digested as aabbcc001122. Each getter is called
        // twice, and the second call hits its cache when the first one found a value.
        deviceId = !StringUtils.isEmpty(imeiOrFallback()) ? imeiOrFallback() : (
                !StringUtils.isEmpty(androidIdOrFallback()) ? androidIdOrFallback() : AdUtils.digest(macAddressOrFallback().replace(":", "").toLowerCase()));
        return deviceId;
    }

    public String userAgent;

    /**
     * Builds the user agent with the cupid version suffix.
     */
    public final String userAgent() {

        // The agent is built once and then cached. It is the system http.agent property with a
        // cupidVersion suffix. If reading the property throws, a Dalvik-style string is built from
        // the OS release, the locale (such as en_us) and the lowercased model.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        try {
            userAgent = System.getProperty("http.agent") + " cupidVersion/" + "2.3.102";
        } catch (Exception e) {
            String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry().toLowerCase();
            userAgent = "Dalvik/2.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + "; " + language + "; " + android.os.Build.MODEL.toLowerCase() + ") cupidVersion/" + "2.3.102";
        }

        return userAgent;
    }

    public final String imeiOrFallback() {
        if (!StringUtils.isEmpty(imei)) {
            return imei;
        }

        // Follows the same order as androidIdOrFallback, using the store key "dim" and the host's
        // IMEI override.
        imei = LocalStorage.getInstance(AppContext.context).getString("dim");
        if (StringUtils.isEmpty(imei)) {
            QyCustomMade customMade = DeviceInfo2.customMade;
            if (customMade != null && !customMade.isCanUsePhoneIMEI()) {
                imei = DeviceInfo2.customMade.getDevImei();
                if (!StringUtils.isEmpty(imei)) {
                    LocalStorage.getInstance(AppContext.context).putString("iad_dev", "dim", imei);
                }
            } else {
                imei = DeviceIdentifiers.getImei(AppContext.context);
                if (!StringUtils.isEmpty(imei)) {
                    LocalStorage.getInstance(AppContext.context).putString("iad_dev", "dim", imei);
                }
            }
        }

        return imei;
    }

    public String macAddress;

    public final String macAddressOrFallback() {
        if (!StringUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        // Unlike the other IDs, when the host forbids the real MAC the stored "dma" value is
        // skipped and the host's value is used, with null turned into an empty string. Otherwise
        // the stored value is tried before the system lookup.
        QyCustomMade customMade = DeviceInfo2.customMade;
        if (customMade != null && !customMade.isCanUsePhoneMacAddress()) {
            macAddress = DeviceInfo2.customMade.getDevMac();
            if (macAddress == null) {
                macAddress = "";
            }
            if (!StringUtils.isEmpty(macAddress)) {
                LocalStorage.getInstance(AppContext.context).putString("iad_dev", "dma", macAddress);
            }
        } else {
            macAddress = LocalStorage.getInstance(AppContext.context).getString("dma");
            if (StringUtils.isEmpty(macAddress)) {
                macAddress = DeviceIdentifiers.getMacAddress(AppContext.context);
                if (!StringUtils.isEmpty(macAddress)) {
                    LocalStorage.getInstance(AppContext.context).putString("iad_dev", "dma", macAddress);
                }
            }
        }

        return macAddress;
    }

    public final String qyidOrFallback() {
        if (!StringUtils.isEmpty(qyid)) {
            return qyid;
        }

        String id;
        // A customized host supplies the qyid directly. Otherwise the stored "dqyid" is read once
        // into DeviceInfo2.cachedQyid. If the result is still empty, a digest of the Android ID
        // plus a fixed suffix is used and kept only in this field.
        if (DeviceInfo2.isCustomized() && DeviceInfo2.customMade != null) {
            id = DeviceInfo2.customMade.getQyid();
        } else {
            if (DeviceInfo2.cachedQyid == null) {
                DeviceInfo2.cachedQyid = LocalStorage.getInstance(AppContext.context).getString("dqyid");
            }
            id = DeviceInfo2.cachedQyid;
        }
        qyid = id;
        if (StringUtils.isEmpty(qyid)) {
            qyid = AdUtils.digest(androidIdOrFallback() + "M_ssp_sdk");
        }
        return qyid;
    }

    public final boolean isLowMemory() {
        // Total memory is reduced to whole GiB by integer division, and fewer than 4 counts as
        // low. For example, 3.8 GiB gives 3 and is low, while 6 GiB gives 6 and is not.
        if (lowMemoryFlag >= 0) {
            return lowMemoryFlag == 1;
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        int memoryClass = -1;
        ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            // Without the service the expression yields 0, which counts as low memory.
            memoryClass = (int) (-1 / 1073741824);
        } else {
            activityManager.getMemoryInfo(memoryInfo);
            memoryClass = (int) (memoryInfo.totalMem / 1073741824);
        }

        lowMemoryFlag = (memoryClass < 4) ? 1 : 0;

        return lowMemoryFlag == 1;
    }

    public int pureModeState = -1;

    public final void detectOsType() {
        // Three probes are tried in turn, and each runs only while Harmony has not been found.
        // They check for a BuildEx class reporting the "harmony" OS brand, an installed famanager
        // package, or a loadable ohos system class. Any throwable only means that probe failed.
        boolean isHarmony = false;
        try {
            Class buildEx = Class.forName("com.huawei.system.BuildEx"); //判断是否为鸿蒙系统
            Object osBrand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            if ("harmony".equals(osBrand)) {
                isHarmony = true;
            }
        } catch (Throwable e) {
        }

        if (!isHarmony) {
            try {
                if (IntentLauncher.isPackageInstalled("com.huawei.ohos.famanager")) {
                    isHarmony = true;
                }
            } catch (Throwable e) {
            }
        }

        if (!isHarmony) {
            try {
                Class.forName("ohos.utils.system.SystemCapability");
                isHarmony = true;
            } catch (Throwable e) {
            }
        }

        // Only on Harmony does the code set osType to "5", read the platform version through
        // SystemProperties by reflection, and read pure_mode_state from secure settings. A failed
        // read leaves that field's previous value.
        if (isHarmony) {
            osType = "5";
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class);
                this.harmonyVersion = (String) method.invoke(clazz, "hw_sc.build.platform.version");
            } catch (Throwable e) {
            }

            if (AppContext.context != null) {
                try {
                    pureModeState = Settings.Secure.getInt(AppContext.context.getContentResolver(),
                            "pure_mode_state", -1);

                } catch (Throwable e) {
                }
            }
        }
    }

    public final void resolveScreenSize() {
        Pair<Integer, Integer> wh = DensityUtil.getScreenSize(AppContext.context);

        // A zero in either dimension leaves screenSize empty and dpi at 8.
        if (((Integer) wh.first).intValue() == 0 || ((Integer) wh.second).intValue() == 0) {
            screenSize = "";
            dpi = 8;
            return;
        }

        String res = wh.first + "," + wh.second;
        screenSize = res;
        // screenSize is stored as "first,second". dpi is 16 when second/first exceeds 1.8:
        // 1080,2340 gives about 2.17 and dpi 16, while 1080,1920 gives about 1.78 and dpi 8.
        if (((double) ((Integer) wh.second).intValue()) / ((double) ((Integer) wh.first).intValue()) > 1.8d) {
            dpi = 16;
        } else {
            dpi = 8;
        }
    }

}
