/*
 * Something that owns an ad and runs its pending action when handled.
 */
package com.norvabex.sspsdk.internal;

public final class AdOwner {
    public Runnable pendingAction;

    public static void handle(AdOwner owner, AdOwner target) {
        Runnable action = target.pendingAction;
        target.pendingAction = null;
        if (action != null) {
            action.run();
        }
    }
}
