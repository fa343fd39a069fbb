/*
 * Helpers of the SDK: click parameters, URL coding, view positions and request modes.
 */
package com.norvabex.sspsdk.internal;

import android.view.View;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AdUtils {
    public static final AtomicInteger counter = new AtomicInteger();
    public static final AtomicInteger sequence = new AtomicInteger();

    /** The parameters that a click report carries; the source is the ad's view or its extra params. */
    public static HashMap<String, String> buildClickParams(ClickBean clickBean, Object source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ca", clickBean.clickAction != null ? clickBean.clickAction.value : "");
        params.put("cp", clickBean.clickPosition);
        params.put("cvl", clickBean.clickValue);
        params.put("cpp", clickBean.downX + "_" + clickBean.downY + ";" + clickBean.upX + "_" + clickBean.upY);
        params.put("cds", String.valueOf(clickBean.clickState));
        if (source instanceof View) {
            params.put("avr", getViewLocation((View) source));
        } else if (source != null) {
            params.put("ep", String.valueOf(source));
        }
        return params;
    }

    public static String decode(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The view's kind and resource name, for click reports. */
    public static String describe(View view) {
        String name = view.getClass().getSimpleName();
        try {
            if (view.getId() != View.NO_ID) {
                name += ":" + view.getResources().getResourceEntryName(view.getId());
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    /** MD5 of the text, as lower-case hex. */
    public static String digest(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatAdnError(String msg, String adnInfo, int code) {
        return "code:" + code + ";msg:" + msg + ";adn:" + adnInfo;
    }

    public static String formatError(String msg, String slotId, int code) {
        return "code:" + code + ";msg:" + msg + ";slot:" + slotId;
    }

    /** The view's top-left corner on screen, "x_y". */
    public static String getViewCoordinate(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + "_" + location[1];
    }

    /** The view's bounds on screen, "left_top_right_bottom". */
    public static String getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + "_" + location[1] + "_" + (location[0] + view.getWidth()) + "_" + (location[1] + view.getHeight());
    }

    /** The view's size, "width_height". */
    public static String getViewInfo(View view) {
        return view.getWidth() + "_" + view.getHeight();
    }

    /** Whether the point lies in the middle part of the view that covers percent of each side. */
    public static boolean isWithinBounds(View view, float x, float y, int percent) {
        float marginX = view.getWidth() * (100 - percent) / 200f;
        float marginY = view.getHeight() * (100 - percent) / 200f;
        return x >= marginX && x <= view.getWidth() - marginX && y >= marginY && y <= view.getHeight() - marginY;
    }

    /** Joins the map as key, kvSeparator, value, separator ...; skipEmpty leaves out null and empty values. */
    public static String mapToString(Map<?, ?> map, String separator, String kvSeparator, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object key = entry.getKey();
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            if (skipEmpty && value.length() == 0) {
                continue;
            }
            sb.append(key instanceof ReportKeys ? ((ReportKeys) key).key : String.valueOf(key))
                    .append(kvSeparator).append(value).append(separator);
        }
        return sb.toString();
    }

    public static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    public static String resolveVideoUrl(String url, boolean lowResolution) {
        return url;
    }

    /** The request mode of an ad type (QyAdSlot.Builder.adType). */
    public static String toRequestMode(int typeKey) {
        switch (typeKey) {
            case 1:
                return "reward";
            case 2:
                return "splash";
            case 3:
                return "fullscreen";
            case 4:
                return "banner";
            case 5:
                return "native";
            default:
                return "unknown";
        }
    }
}
