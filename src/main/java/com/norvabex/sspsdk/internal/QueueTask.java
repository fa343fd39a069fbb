/*
 * A polling task with an optional extra value its execute may report.
 */
package com.norvabex.sspsdk.internal;

public abstract class QueueTask extends PollingTask3 {
    public Object extra;
}
