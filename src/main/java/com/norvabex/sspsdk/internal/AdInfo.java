/*
 * Public facts about an ad's advertised app.
 */
package com.norvabex.sspsdk.internal;

public final class AdInfo {
    public String appName;
    public String packageName;
    /** The ad's tracking JSON, for the reports of its app's install. */
    public String trackingData;
    public int installEventType;
}
