/*
 * The answer to a request: its HTTP status and body, with the slot and strategy it was for.
 */
package com.norvabex.sspsdk.internal;

public final class HttpResult {
    public final int slotId;
    public final int strategy;
    public int statusCode;
    public String body;

    public HttpResult(int slotId, int strategy) {
        this.slotId = slotId;
        this.strategy = strategy;
    }
}
