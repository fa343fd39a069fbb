/*
 * Single-method callback for an action without arguments or result.
 */
package com.norvabex.sspsdk.internal;

public interface ActionCallback {
   void onAction();
}
