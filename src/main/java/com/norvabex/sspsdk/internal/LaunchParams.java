/*
 * What LaunchHandler.buildLaunchParams produces and launch consumes: two package names and a
 * launch flag.
 */
package com.norvabex.sspsdk.internal;

public final class LaunchParams {
    public String marketPackage;
    public String packageName;
    public boolean canLaunch;
}
