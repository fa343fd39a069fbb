/*
 * Holds a single slot id and no other result data.
 */
package com.norvabex.sspsdk.internal;

public final class SlotResult {
    public final String slotId;

    public SlotResult(String slotId) {
        this.slotId = slotId;
    }
}
