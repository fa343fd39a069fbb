/*
 * One parsed creative: its URL, its render type, and its slot's start and end times as read from
 * the response.
 */
package com.norvabex.sspsdk.internal;

public final class CreativeInfo {
    public String url;
    public String renderType;
    public long startTime;
    public long endTime;
}
