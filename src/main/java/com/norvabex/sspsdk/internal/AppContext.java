/*
 * The application context the SDK was started with.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;

public abstract class AppContext {
    public static Context context;
}
