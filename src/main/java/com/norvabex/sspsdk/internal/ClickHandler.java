/*
 * Passes an ad's download states on to the app's download listener, on the main thread.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQyAppDownloadListener;

public final class ClickHandler implements StateCallback {
    public final IQyAppDownloadListener downloadListener;
    public final AdInfo adInfo;

    public ClickHandler(IQyAppDownloadListener downloadListener, AdInfo adInfo) {
        this.downloadListener = downloadListener;
        this.adInfo = adInfo;
    }

    @Override
    public void onStateChanged(DownloadState state) {
        Defaults.DEFAULT.execute(new DownloadStateNotifier(this, state));
    }
}
