/*
 * Orders ConfigEntry objects by ascending priority, so smaller priority values sort first.
 */
package com.norvabex.sspsdk.internal;

import java.util.Comparator;

public final class PriorityComparator implements Comparator<ConfigEntry> {

    @Override
    public final int compare(ConfigEntry o1, ConfigEntry o2) {
        return o1.priority - o2.priority;
    }
}
