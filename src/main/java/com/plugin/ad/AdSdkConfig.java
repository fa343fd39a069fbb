/*
 * The Dirichlet (TapAd) SDK's settings for this app: media id, name, key and the rewarded-video
 * space id. They ship with the app in dirichlet.properties beside this class; a system property of
 * the same name overrides a value.
 */
package com.plugin.ad;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AdSdkConfig {
    private static final Properties SHIPPED = new Properties();

    static {
        try (InputStream in = AdSdkConfig.class.getResourceAsStream("dirichlet.properties")) {
            if (in != null) SHIPPED.load(in);
        } catch (IOException ignored) {
        }
    }

    private static String value(String key) {
        return System.getProperty(key, SHIPPED.getProperty(key, "")).trim();
    }

    private static long number(String key) {
        try {
            return Long.parseLong(value(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static long dirichletMediaId() {
        return number("dirichlet.media_id");
    }

    public static String dirichletMediaName() {
        return value("dirichlet.media_name");
    }

    public static String dirichletMediaKey() {
        return value("dirichlet.media_key");
    }

    public static long dirichletRewardSpaceId() {
        return number("dirichlet.reward_space_id");
    }

    public static boolean isDirichletConfigured() {
        return dirichletMediaId() > 0 && !dirichletMediaName().isEmpty()
                && !dirichletMediaKey().isEmpty() && dirichletRewardSpaceId() > 0;
    }
}
