/*
 * The SDK's stored values: device ids in "iad_dev", the splash pre-request cache in "iad_spa".
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class LocalStorage {
    /**
     * volatile so the double-checked getInstance hands other threads a fully built object.
     */
    public static volatile LocalStorage instance;
    public final Context context;

    public LocalStorage(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context wins; later contexts are ignored once the instance exists.
     */
    public static LocalStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalStorage.class) {
                if (instance == null) {
                    instance = new LocalStorage(context);
                }
            }
        }
        return instance;
    }

    /** A device value stored in "iad_dev". */
    public String getString(String key) {
        // A missing key gives "" rather than null.
        return context.getSharedPreferences("iad_dev", 0).getString(key, "");
    }

    public void putString(String file, String key, String value) {
        // apply() updates memory at once and writes to disk later, so an immediate read sees the
        // new value.
        context.getSharedPreferences(file, 0).edit().putString(key, value).apply();
    }

    /** Stores the values in "iad_spa". */
    public void putAll(Map<String, String> values) {
        // One editor for all entries, so the values land in a single apply; keys not in the map
        // keep their stored values.
        SharedPreferences.Editor editor = context.getSharedPreferences("iad_spa", 0).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
