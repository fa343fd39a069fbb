/*
 * Callback that receives a DownloadState each time a download's state changes.
 */
package com.norvabex.sspsdk.internal;

public interface StateCallback {
   void onStateChanged(final DownloadState state);
}
