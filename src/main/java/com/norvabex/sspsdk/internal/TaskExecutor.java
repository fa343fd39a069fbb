/*
 * The SDK's background executor for network requests and other work.
 */
package com.norvabex.sspsdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TaskExecutor {
    public static final ExecutorService INSTANCE = Executors.newCachedThreadPool();
}
