/*
 * Exposes one shared executor for network work, backed by TaskExecutor.INSTANCE.
 */
package com.norvabex.sspsdk.internal;

import java.util.concurrent.Executor;

public final class AppExecutors {
    public static final AppExecutors instance = new AppExecutors();
    public final Executor networkExecutor = TaskExecutor.INSTANCE;
}
