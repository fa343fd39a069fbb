/*
 * Hands an ad's click data to its view event listener, ignoring a null listener.
 */
package com.norvabex.sspsdk.internal;

public abstract class EventDispatcher {
    public static void dispatch(AdViewEventListener listener, ClickBean clickBean) {
        if (listener != null) {
            listener.onClick(clickBean);
        }
    }
}
