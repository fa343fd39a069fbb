package com.norvabex.sspsdk.internal;

import java.util.concurrent.Executor;

public abstract class CallbackExecutor {
    /** Player callbacks run on the main thread. */
    public static final Executor executor = Defaults.DEFAULT;
}
