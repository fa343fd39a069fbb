/*
 * Opens an advertised app's page somewhere (a store, a landing page) by its landing type.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

public abstract class LaunchHandler {
    public final int landingType;
    public Context context = AppContext.context;

    public LaunchHandler(int landingType) {
        this.landingType = landingType;
    }

    public abstract boolean launch(LaunchParams params);

    public abstract LaunchParams buildLaunchParams(AdRequest request);
}
