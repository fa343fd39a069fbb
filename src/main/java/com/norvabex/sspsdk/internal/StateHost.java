/*
 * Keeps a StateHandler whose onEnable and onDisable are the two state changes it handles.
 */
package com.norvabex.sspsdk.internal;

public final class StateHost {
    public final StateHandler stateHandler;

    public StateHost(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    public interface StateHandler {
        void onEnable();

        void onDisable();
    }
}
